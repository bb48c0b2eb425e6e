/*
 * Records the text a token's parser matched into a TokenMap kept on the assembly stack, under the
 * token's name. It gathers the matched items from the stack top down to the nearest TokenMap and
 * joins them with spaces in their original order. It then pushes the map back, creating one if the
 * stack held none.
 */
package com.lanritec.pla.util.parser;

import sjm.parse.Assembler;
import sjm.parse.Assembly;

public class TokenAssembler extends Assembler 
{
   
   private String tokenName = null;
    
   public void workOn(Assembly assem)
   {
	   try
	   {
		if ( assem.getStack().size() <= 0 )
			   return;
	   Object tokenTop = assem.pop();
	   TokenMap tokenMap = null;
	   // The token's parser left nothing of its own, so the name is recorded with a null value.
	   if ( tokenTop instanceof TokenMap )
	   {
		   TokenMap tokMap = (TokenMap)tokenTop;
		   tokMap.getTokenMap().put(tokenName, null);
		   assem.push(tokMap);
		   return;
	   }
	   String tokenValue = tokenTop.toString();
	   int size = assem.getStack().size();
	   // Example: for stack [map, "red", "box"] and name "colour", "box" was popped first, "red"
	   // is prepended to give "red box", and popping the map ends the loop.
	   for (int i = 0; i < size; i++) 
	   {
		      Object top = assem.pop();
		      if (top instanceof TokenMap) 
		      {
		        tokenMap = (TokenMap) top;
		        break;
		      }
		      
		      tokenValue = top.toString() + " " + tokenValue;
		  
	   }
	   
	   if ( tokenMap == null )
		   tokenMap = new TokenMap();
	   
	   // A repeated name overwrites its value but keeps its first position in the LinkedHashMap.
	   tokenMap.getTokenMap().put(tokenName, tokenValue);
	   
	   assem.push(tokenMap);
	   }
	   catch(Exception e)
	   {
		   // The exception is printed and not rethrown, so matching goes on with the stack as it
		   // was left.
		   e.printStackTrace();
	   }
   }

   public TokenAssembler(String tokenName) 
   {
      super();
      this.tokenName = tokenName;
   }

}

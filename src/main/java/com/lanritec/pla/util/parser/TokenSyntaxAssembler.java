/*
 * Runs when a token name is matched in a definition body. It pushes the parser stored for that
 * token after giving it a TokenAssembler with the same name, so the parser's later matches are
 * recorded under that name.
 */
package com.lanritec.pla.util.parser;

import sjm.parse.Assembler;
import sjm.parse.Assembly;
import sjm.parse.Parser;

public class TokenSyntaxAssembler extends Assembler 
{
   
   private Parser parser;
   private String tokenName;
    
   public void workOn(Assembly assem)
   {
	  // This changes the shared stored parser itself; the name paired with this parser is fixed,
	  // so repeating the call on every match has the same effect.
	  this.parser.setAssembler(new TokenAssembler(this.tokenName));
      assem.push(this.parser);
   }

   public TokenSyntaxAssembler(Parser parser, String tokenName) 
   {
      super();
      this.parser = parser;
      this.tokenName = tokenName;
   }

}

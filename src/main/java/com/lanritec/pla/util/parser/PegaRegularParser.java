/*
 * Compiles the body of one grammar statement into an sjm Parser by running a meta-grammar over its
 * tokens, with assemblers that turn each matched piece into a parser on the assembly stack. The
 * meta-grammar is expression = term ('|' term)*, term = factor (',' factor)*, factor = phrase |
 * phrase '*', and phrase = terminal | '(' expression ')'. Terminals are the number and word
 * keywords, symbol[NAME] and literal[w] with their accept forms, HELPER.name, and the names of
 * tokens already defined for the grammar type. An instance fixes its token names when the
 * meta-grammar is first built.
 */
package com.lanritec.pla.util.parser;

import java.util.HashMap;
import java.util.Iterator;

import sjm.parse.Alternation;
import sjm.parse.Assembly;
import sjm.parse.Parser;
import sjm.parse.Repetition;
import sjm.parse.Sequence;
import sjm.parse.tokens.Literal;
import sjm.parse.tokens.Symbol;
import sjm.parse.tokens.TokenAssembly;
import sjm.parse.tokens.Word;

public class PegaRegularParser {

	private Sequence expression;
	private String grammarType;

	public PegaRegularParser(String grammarType) {
		super();
		this.grammarType = grammarType;
	}

	public Parser expression() {
		if (expression == null) {
			// The root is cached before its parts are built, so the recursive call from phrase()
			// gets this same object instead of recursing without end.
			expression = new Sequence();
			expression.add(term());

			expression.add(new Repetition(orTerm()));
		}
		return expression;
	}

	/**
	 * Both alternatives begin with the same phrase; at parse time the complete match keeps only
	 * the reading that consumes all tokens, so "word*" ends up as the starred form.
	 */
	protected Parser factor() {
		Alternation alternation = new Alternation();
		alternation.add(phrase());
		alternation.add(phraseStar());
		return alternation;
	}

	/**
	 * Matches ", factor" with the comma discarded and hands the stack to AndAssembler after each
	 * such match.
	 */
	protected Parser nextFactor() {
		Sequence sequence = new Sequence();

		sequence.add(new Symbol(',').discard());

		sequence.add(factor());

		sequence.setAssembler(new AndAssembler());
		return sequence;
	}
	
	/**
	 * OrAssembler joins the term before the bar with this one, so "a | b | c" nests as ((a | b) |
	 * c).
	 */
	protected Parser orTerm() {
		Sequence sequence = new Sequence();

		sequence.add(new Symbol('|').discard());

		sequence.add(term());

		sequence.setAssembler(new OrAssembler());
		return sequence;
	}

	/**
	 * Parentheses only group: both are discarded, and the inner expression's parser is what stays
	 * on the stack.
	 */
	protected Parser phrase() {
		Alternation alternation = new Alternation();

		alternation.add(grammarTerminal());
		Sequence sequence = new Sequence();
		sequence.add(new Symbol('(').discard());
		sequence.add(expression());
		sequence.add(new Symbol(')').discard());
		alternation.add(sequence);
		return alternation;
	}

	/**
	 * StarAssembler wraps the phrase's parser in a Repetition, so "word*" matches zero or more
	 * words.
	 */
	protected Parser phraseStar() {
		Sequence sequence = new Sequence();
		sequence.add(phrase());
		sequence.add(new Symbol('*').discard());
		sequence.setAssembler(new StarAssembler());

		return sequence;
	}

	protected Parser term() {

		Sequence term = new Sequence();

		term.add(factor());
		term.add(new Repetition(nextFactor()));

		return term;
	}

	public Parser start() {
		return expression();
	}

	/**
	 * The whole string must match, as in "acceptword , symbol[COMMA]", and the parser on top of
	 * the stack is returned; input that does not match as a whole throws.
	 */
	public Parser parse(String s) throws Exception {
		TokenAssembly tokenAssembly = new TokenAssembly(s);
		Assembly assembly = start().completeMatch(tokenAssembly);

		if (assembly == null) {
			throw new Exception("Improperly formed regular expression" + s);
		}

		try {
			// A match that leaves an empty stack or a non-parser on top ends up in this catch.
			return (Parser) assembly.pop();
		} catch (Exception ex) {
			throw new Exception("Internal error in RegularParser");
		}
	}
	
	/**
	 * Built anew on each call, so token names are read from the shared map at that moment; each
	 * phrase() call gets its own copy.
	 */
	public Parser grammarTerminal() {
		Alternation gcTerminal = new Alternation();
		Alternation numOrword = new  Alternation();
		numOrword.add(new Literal("number"));
		numOrword.add(new Literal("word"));
		numOrword.add(new Literal("acceptnumber"));
		numOrword.add(new Literal("acceptword"));
		numOrword.setAssembler(new NumOrAssembler());
		
		//Symbol
		Alternation symbol = new Alternation();
		// "symbol [ NAME ]" leaves "symbol" and NAME on the stack for SymbolAssembler, with both
		// brackets discarded.
		Sequence symbolSequence = new Sequence();
		symbolSequence.add(new Literal("symbol"));
		symbolSequence.add(new Symbol('[').discard());
		symbolSequence.add(new Word());
		symbolSequence.add(new Symbol(']').discard());
		
		Sequence acceptsymbolSequence = new Sequence();
		acceptsymbolSequence.add(new Literal("acceptsymbol")).add(new Symbol('[').discard()).
				add(new Word()).add(new Symbol(']').discard());
		symbol.add(symbolSequence);
		symbol.add(acceptsymbolSequence);
		symbol.setAssembler(new SymbolAssembler());
		// Literal
		Alternation literal = new Alternation();
		Sequence litSequence = new Sequence();
		litSequence.add(new Literal("literal")).add(new Symbol('[').discard()).
		add(new Word()).add(new Symbol(']').discard());
		
		Sequence acceptlitSequence = new Sequence();
		acceptlitSequence.add(new Literal("acceptliteral")).add(new Symbol('[').discard()).
				add(new Word()).add(new Symbol(']').discard());
		literal.add(litSequence);
		literal.add(acceptlitSequence);
		literal.setAssembler(new LiteralAssembler());
		
		//Helper Sequence
		Sequence helperSequence = new Sequence();
		// "HELPER . name" keeps only the name word, which HelperAssembler swaps for the stored
		// helper parser.
		helperSequence.add(new Literal("HELPER").discard()).add(new Symbol(".").discard()).add(new Word());
		helperSequence.setAssembler(new HelperAssembler(grammarType));
	
		//Token Sequence
		HashMap tokenMap = (HashMap)PatternBuilder.getGrammarPatternMap().getTokenMap().get(grammarType);
		Iterator keyIter = tokenMap.keySet().iterator();
		while ( keyIter.hasNext() )
		{
			String key = keyIter.next().toString();
			Sequence terminalSeq = new Sequence();
			terminalSeq.add(new Literal(key).discard());
			terminalSeq.setAssembler(new TokenSyntaxAssembler((Parser)tokenMap.get(key), key));
			gcTerminal.add(terminalSeq);
		}
					
		gcTerminal.add(numOrword);
		gcTerminal.add(symbol);
		gcTerminal.add(literal);
		gcTerminal.add(helperSequence);
			
		return gcTerminal;
	}

}

/*
 * Builds token-pattern parsers with the sjm parsing library for JVM garbage-collection log
 * records: bracketed before/after(capacity) memory triples, "secs" durations, CMS sections with an
 * optional "(concurrent mode failure)" note, and optional "[Times: user= sys=, real= secs]" tails.
 * Each public getter builds its Sequence on its first call, stores it in a static field and
 * returns that same object on later calls, so all callers share one parser per shape. Almost every
 * terminal is discarded. A single non-discarded Num per pattern, plus a few Words and Nums in the
 * CMS patterns, pushes tokens, so after a match the assembly stack holds the captured values in
 * the order they appear on the line. The static skip parser is reused inside each pattern, and no
 * getter depends on another having been called first.
 */
package com.lanritec.pla.util.gc.gcparser.sunparser;

import sjm.parse.Alternation;
import sjm.parse.Parser;
import sjm.parse.Repetition;
import sjm.parse.Sequence;
import sjm.parse.tokens.Literal;
import sjm.parse.tokens.Num;
import sjm.parse.tokens.Symbol;
import sjm.parse.tokens.Word;

/**
 * Holds only static members; callers use the getters directly and never need an instance.
 */
public class SunPatternFactory {

	/**
	 * Cache for getYoungGen; null until that method's first call. Each of the nine Sequence fields
	 * here follows the same rule for its own getter, and none is ever reset, so a built pattern
	 * lasts as long as the class.
	 */
	private static Sequence youngenSequence = null;

	private static Sequence totalyoungenSequence = null;

	private static Sequence oldgenSequence = null;

	private static Sequence totaloldgenSequence = null;

	private static Sequence youngencmsSequence = null;

	private static Sequence younggencmsTimeSequence = null;

	private static Sequence oldgencmsSequence = null;

	private static Sequence oldgencmsTimeSequence = null;

	private static Sequence oldgencmsvoidYounGenSequence = null;

	// Skips any run of numbers, words and punctuation tokens
	private static Parser rep = new Repetition(new Alternation().add(
			new Num().discard()).add(new Word().discard()).add(
			new Symbol('-').discard()).add(new Symbol('+').discard())
			.add(new Symbol(':').discard()).add(new Symbol('[').discard())
			.add(new Symbol('=').discard()).add(new Symbol('%').discard())
			.add(new Symbol('{').discard()).add(new Symbol(')').discard())
			.add(new Symbol(',').discard()).add(new Symbol('}').discard())
			.add(new Symbol('(').discard()).add(new Symbol('.').discard()));

	/**
	 * Matches a timestamp, '[', one word, skippable tokens, and a triple shaped Num Word '>' Num
	 * Word '(' Num Word ')'. After that come ', Num secs ]' and optional Times blocks. Five values
	 * are pushed, in this order: the leading number, the three triple numbers and the seconds
	 * value. For a line carrying 5, 1024, 512, 2048 and 0.01 in those places, the stack reads
	 * bottom to top in that order.
	 */
	public static Sequence getYoungGen() {
		// Lazy build: only the first call pays for construction, and later calls go straight to
		// the return.
		if (youngenSequence == null) {
			youngenSequence = new Sequence();

			// One Num object is added at every captured position. Because it is never discarded,
			// each match of it pushes its token onto the assembly stack, which is how the pattern
			// records values.
			Num number = new Num();
			Word word = new Word();

			// The shared skip parser goes first so the pattern can start past an arbitrary prefix.
			// A Repetition in this library yields an assembly for every possible number of
			// matches, so the timestamp is found wherever ':' '[' follows it, not only after the
			// longest skip. Because the skip set also contains ':' and '[', more than one
			// alignment may succeed, and each leaves its own stack.
			youngenSequence.add(rep);

			youngenSequence.add(number);

			youngenSequence.add(new Symbol(':').discard());

			youngenSequence.add(new Symbol('[').discard());

			youngenSequence.add(new Word().discard());

			// This second skip lets extra tokens sit between the bracketed word and the triple. It
			// cannot cross '>' or ']', since neither is in its alternation.
			youngenSequence.add(rep);

			youngenSequence.add(number);

			youngenSequence.add(word.discard());

			youngenSequence.add(new Symbol('>').discard());

			youngenSequence.add(number);

			youngenSequence.add(word.discard());

			youngenSequence.add(new Symbol('(').discard());

			youngenSequence.add(number);

			youngenSequence.add(word.discard());

			youngenSequence.add(new Symbol(')').discard());

			youngenSequence.add(new Symbol(',').discard());

			youngenSequence.add(number);

			youngenSequence.add(new Literal("secs").discard());

			youngenSequence.add(new Symbol(']').discard());

			// Wrapping the Times block in a Repetition makes it optional, because zero blocks
			// match as well as one or more. All its numbers are discarded, so CPU times never
			// reach the stack.
			Repetition cpuTime = new Repetition(new Sequence()
					.add(new Symbol('[').discard()).add(
							new Literal("Times").discard()).add(
							new Symbol(':').discard()).add(
							new Literal("user").discard()).add(
							new Symbol('=').discard()).add(new Num().discard())
					.add(new Literal("sys").discard()).add(
							new Symbol('=').discard())
					.add(new Num().discard()).add(new Symbol(',').discard())
					.add(new Literal("real").discard()).add(
							new Symbol('=').discard()).add(new Num().discard())
					.add(new Literal("secs").discard()).add(
							new Symbol(']').discard()));

			youngenSequence.add(cpuTime);

			// Prints the parser's text form to standard output once, on the building call only; no
			// other getter prints.
			System.out.println(youngenSequence);

		}
		return youngenSequence;

	}

	/**
	 * Matches a timestamp, '[', a word, skipped tokens and ':', then two triples, the first
	 * optionally followed by ', Num secs ]'. Skipped tokens, a final ', Num secs ]' and optional
	 * Times close it. The stack size depends on the optional duration: with it, 1 + 3 + 1 + 3 + 1
	 * = 9 values; without it, 8, and the final seconds then sits right after the second triple.
	 * Callers reading by position must tell these cases apart.
	 */
	public static Sequence getYoungGenTotalHeap() {
		if (totalyoungenSequence == null) {

			Num number = new Num();
			Word word = new Word();
			totalyoungenSequence = new Sequence();

			totalyoungenSequence.add(rep);

			totalyoungenSequence.add(number);

			totalyoungenSequence.add(new Symbol(':').discard());

			totalyoungenSequence.add(new Symbol('[').discard());

			totalyoungenSequence.add(new Word().discard());

			totalyoungenSequence.add(rep);

			// A ':' must follow the skipped run, which pins the first triple to the token right
			// after a colon.
			totalyoungenSequence.add(new Symbol(":").discard());

			// The nested sequence only groups the heap part; nesting does not change what is
			// pushed.
			Sequence heapSeq = new Sequence();
			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());

			// Repetition makes this inner ', Num secs ]' group optional and lets it repeat. Each
			// match pushes one more number through the shared Num, so the stack length varies with
			// the input.
			Repetition youngDuration = new Repetition(new Sequence().add(
					new Symbol(',').discard()).add(number).add(
					new Literal("secs").discard()).add(
					new Symbol("]").discard()));
			heapSeq.add(youngDuration);

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());

			// Absorbs extra tokens between the second triple and the closing ','. It cannot step
			// over ']' or '>'.
			heapSeq.add(rep);
			heapSeq.add(new Symbol(',').discard());

			heapSeq.add(number);

			heapSeq.add(new Literal("secs").discard());

			heapSeq.add(new Symbol(']').discard());

			Repetition cpuTime = new Repetition(new Sequence()
					.add(new Symbol('[').discard()).add(
							new Literal("Times").discard()).add(
							new Symbol(':').discard()).add(
							new Literal("user").discard()).add(
							new Symbol('=').discard()).add(new Num().discard())
					.add(new Literal("sys").discard()).add(
							new Symbol('=').discard())
					.add(new Num().discard()).add(new Symbol(',').discard())
					.add(new Literal("real").discard()).add(
							new Symbol('=').discard()).add(new Num().discard())
					.add(new Literal("secs").discard()).add(
							new Symbol(']').discard()));

			heapSeq.add(cpuTime);

			totalyoungenSequence.add(heapSeq);

		}
		return totalyoungenSequence;

	}

	/**
	 * No skip follows the bracketed word here, so ':' must come right after it. Matches three
	 * triples: one closed by ', Num secs ]', one right after it, and one inside ', [' words ':'
	 * ... ']'. Skipped tokens, ', Num secs ]' and optional Times follow. A match always pushes 1 +
	 * 3 + 1 + 3 + 3 + 1 = 12 values: timestamp, first triple, its seconds, second triple,
	 * bracketed third triple, final seconds.
	 */
	public static Sequence getOldGenTotalHeap() {
		if (totaloldgenSequence == null) {
			Num number = new Num();
			Word word = new Word();
			totaloldgenSequence = new Sequence();

			totaloldgenSequence.add(rep);

			totaloldgenSequence.add(number);

			totaloldgenSequence.add(new Symbol(':').discard());

			totaloldgenSequence.add(new Symbol('[').discard());

			totaloldgenSequence.add(new Word().discard());

			totaloldgenSequence.add(new Symbol(":").discard());

			Sequence heapSeq = new Sequence();

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());

			// This seconds number is the only value pushed between the first and second triples.
			heapSeq.add(new Symbol(',').discard());

			heapSeq.add(number);

			heapSeq.add(new Literal("secs").discard());

			heapSeq.add(new Symbol("]").discard());

			// The second triple starts right after ']', with no separator or skip in between.
			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());
			heapSeq.add(new Symbol(',').discard());

			heapSeq.add(new Symbol('[').discard());

			// Zero or more discarded words label the third bracket, so any number of words,
			// including none, may come before ':'.
			Repetition permIdentifier = new Repetition(new Word().discard());

			heapSeq.add(permIdentifier);

			heapSeq.add(new Symbol(':').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());

			heapSeq.add(new Symbol(']').discard());

			// Skipped tokens may sit between the third bracket and the final ', Num secs ]'.
			heapSeq.add(rep);
			heapSeq.add(new Symbol(',').discard());

			heapSeq.add(number);

			heapSeq.add(new Literal("secs").discard());

			heapSeq.add(new Symbol(']').discard());

			Repetition cpuTime = new Repetition(new Sequence()
					.add(new Symbol('[').discard()).add(
							new Literal("Times").discard()).add(
							new Symbol(':').discard()).add(
							new Literal("user").discard()).add(
							new Symbol('=').discard()).add(new Num().discard())
					.add(new Literal("sys").discard()).add(
							new Symbol('=').discard())
					.add(new Num().discard()).add(new Symbol(',').discard())
					.add(new Literal("real").discard()).add(
							new Symbol('=').discard()).add(new Num().discard())
					.add(new Literal("secs").discard()).add(
							new Symbol(']').discard()));

			heapSeq.add(cpuTime);

			totaloldgenSequence.add(heapSeq);
		}
		return totaloldgenSequence;

	}

	/**
	 * Matches a timestamp, '[', exactly two words and then a triple with no ':' or skip between
	 * them, followed by ', Num secs ]' and optional Times. Pushes 5 values: timestamp, the three
	 * triple numbers, seconds. Any third token before the triple makes the match fail.
	 */
	public static Sequence getOldGen() {
		if (oldgenSequence == null) {
			oldgenSequence = new Sequence();
			Num number = new Num();
			Word word = new Word();
			oldgenSequence.add(rep);

			oldgenSequence.add(number);

			oldgenSequence.add(new Symbol(':').discard());

			oldgenSequence.add(new Symbol('[').discard());

			// Two separate Word terminals require exactly two words here.
			oldgenSequence.add(new Word().discard());
			oldgenSequence.add(new Word().discard());

			oldgenSequence.add(number);

			oldgenSequence.add(word.discard());

			oldgenSequence.add(new Symbol('>').discard());

			oldgenSequence.add(number);

			oldgenSequence.add(word.discard());

			oldgenSequence.add(new Symbol('(').discard());

			oldgenSequence.add(number);

			oldgenSequence.add(word.discard());

			oldgenSequence.add(new Symbol(')').discard());
			oldgenSequence.add(new Symbol(',').discard());

			oldgenSequence.add(number);

			oldgenSequence.add(new Literal("secs").discard());

			oldgenSequence.add(new Symbol(']').discard());

			Repetition cpuTime = new Repetition(new Sequence()
					.add(new Symbol('[').discard()).add(
							new Literal("Times").discard()).add(
							new Symbol(':').discard()).add(
							new Literal("user").discard()).add(
							new Symbol('=').discard()).add(new Num().discard())
					.add(new Literal("sys").discard()).add(
							new Symbol('=').discard())
					.add(new Num().discard()).add(new Symbol(',').discard())
					.add(new Literal("real").discard()).add(
							new Symbol('=').discard()).add(new Num().discard())
					.add(new Literal("secs").discard()).add(
							new Symbol(']').discard()));

			oldgenSequence.add(cpuTime);
		}
		return oldgenSequence;
	}

	/**
	 * Standalone entry point that builds a throwaway Num Word '>' sequence and prints its text
	 * form after "HeapSeq". It reads and writes none of the cached fields.
	 */
	public static void main(String[] args) {
		Sequence initialHeapSequence = new Sequence();
		initialHeapSequence.add(new Num());
		initialHeapSequence.add(new Word().discard());
		initialHeapSequence.add(new Symbol('>').discard());
		System.out.println(new StringBuffer(
				"HeapSeq").append(initialHeapSequence).toString());
	}

	/**
	 * Matches a record with a timestamp, '[', a kept word, skipped tokens and ':', and a triple
	 * with its ', Num secs ]'. Then come a discarded second timestamp, '[CMS', the optional
	 * failure note, ':' and a triple with seconds, then a totals triple, skipped tokens, final
	 * seconds and optional Times. It pushes 1 + 1 + 3 + 1 + 3 + 1 + 3 + 1 = 14 entries, with the
	 * word token second from the bottom.
	 */
	public static Sequence getYoungencmsSequence() {
		if (youngencmsSequence == null) {
			youngencmsSequence = new Sequence();
			Num number = new Num();
			Word word = new Word();

			youngencmsSequence.add(rep);

			youngencmsSequence.add(number);

			youngencmsSequence.add(new Symbol(':').discard());

			youngencmsSequence.add(new Symbol('[').discard());

			// Not discarded, so the word after '[' is pushed as a token between the timestamp and
			// the first triple, unlike getYoungGen and getYoungGenTotalHeap, which drop it.
			youngencmsSequence.add(new Word());

			youngencmsSequence.add(rep);

			youngencmsSequence.add(new Symbol(":").discard());

			Sequence heapSeq = new Sequence();
			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());

			heapSeq.add(new Symbol(',').discard());

			heapSeq.add(number);

			heapSeq.add(new Literal("secs").discard());

			heapSeq.add(new Symbol("]").discard());

			// The second timestamp is matched but discarded, so it does not shift stack positions.
			heapSeq.add(new Num().discard());

			heapSeq.add(new Symbol(':').discard());

			heapSeq.add(new Symbol('[').discard());

			heapSeq.add(new Literal("CMS").discard());

			// Optional, repeatable '(concurrent mode failure)' note. All its tokens are discarded,
			// so lines with and without it leave stacks of the same shape.
			Repetition conmodeFailure = new Repetition(new Sequence().add(
					new Symbol('(').discard()).add(
					new Literal("concurrent").discard()).add(
					new Literal("mode").discard()).add(
					new Literal("failure").discard()).add(
					new Symbol(')').discard()));

			heapSeq.add(conmodeFailure);

			heapSeq.add(new Symbol(':').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());

			heapSeq.add(new Symbol(',').discard());

			heapSeq.add(number);

			heapSeq.add(new Literal("secs").discard());

			heapSeq.add(new Symbol("]").discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());

			heapSeq.add(rep);
			heapSeq.add(new Symbol(',').discard());

			heapSeq.add(number);

			heapSeq.add(new Literal("secs").discard());

			heapSeq.add(new Symbol(']').discard());

			Repetition cpuTime = new Repetition(new Sequence()
					.add(new Symbol('[').discard()).add(
							new Literal("Times").discard()).add(
							new Symbol(':').discard()).add(
							new Literal("user").discard()).add(
							new Symbol('=').discard()).add(new Num().discard())
					.add(new Literal("sys").discard()).add(
							new Symbol('=').discard())
					.add(new Num().discard()).add(new Symbol(',').discard())
					.add(new Literal("real").discard()).add(
							new Symbol('=').discard()).add(new Num().discard())
					.add(new Literal("secs").discard()).add(
							new Symbol(']').discard()));

			heapSeq.add(cpuTime);

			youngencmsSequence.add(heapSeq);
		}

		return youngencmsSequence;
	}

	/**
	 * Like getYoungencmsSequence, except that the word after the first '[' is dropped. After the
	 * second timestamp come '[' Word Num ':', a bracketed timing block, optional Times and the
	 * optional failure note, then the triples. It pushes 1 + 3 + 1 + 2 + 3 + 1 + 3 + 1 = 15
	 * entries: timestamp, triple, seconds, the timing block's word and number, triple, seconds,
	 * totals triple, final seconds.
	 */
	public static Sequence getYounggencmsTimeSequence() {
		if (younggencmsTimeSequence == null) {

			// Timing block shaped '[' Word ':' Num '/' Num secs ']'. It keeps the word and the
			// number after '/' and drops the one before it, so it adds two entries, a word and
			// then a number.
			Sequence cmsTime = new Sequence();

			cmsTime.add(new Symbol('[').discard());
			cmsTime.add(new Word());
			cmsTime.add(new Symbol(':').discard());
			cmsTime.add(new Num().discard());
			cmsTime.add(new Symbol('/').discard());
			cmsTime.add(new Num());

			cmsTime.add(new Literal("secs").discard());

			cmsTime.add(new Symbol(']').discard());

			younggencmsTimeSequence = new Sequence();

			Num number = new Num();
			Word word = new Word();

			younggencmsTimeSequence.add(rep);

			younggencmsTimeSequence.add(number);

			younggencmsTimeSequence.add(new Symbol(':').discard());

			younggencmsTimeSequence.add(new Symbol('[').discard());

			younggencmsTimeSequence.add(new Word().discard());

			younggencmsTimeSequence.add(rep);

			younggencmsTimeSequence.add(new Symbol(":").discard());

			Sequence heapSeq = new Sequence();
			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());

			heapSeq.add(new Symbol(',').discard());

			heapSeq.add(number);

			heapSeq.add(new Literal("secs").discard());

			heapSeq.add(new Symbol("]").discard());
			heapSeq.add(new Num().discard());
			heapSeq.add(new Symbol(':').discard());
			heapSeq.add(new Symbol('[').discard());
			// A word followed directly by a number, both discarded; the ':' after them leads into
			// the timing block.
			heapSeq.add(new Word().discard());
			heapSeq.add(new Num().discard());

			heapSeq.add(new Symbol(':').discard());
			heapSeq.add(cmsTime);
			// This optional Times block sits between the timing block and the failure note. The
			// same instance is added again at the end of the pattern.
			Repetition cpuTime = new Repetition(new Sequence().add(
					new Symbol('[').discard()).add(
					new Literal("Times").discard()).add(
					new Symbol(':').discard()).add(
					new Literal("user").discard()).add(
					new Symbol('=').discard()).add(new Num().discard()).add(
					new Literal("sys").discard()).add(
					new Symbol('=').discard()).add(new Num().discard()).add(
					new Symbol(',').discard()).add(
					new Literal("real").discard()).add(
					new Symbol('=').discard()).add(new Num().discard()).add(
					new Literal("secs").discard()).add(
					new Symbol(']').discard()));
			heapSeq.add(cpuTime);

			Repetition conmodeFailure = new Repetition(new Sequence().add(
					new Symbol('(').discard()).add(
					new Literal("concurrent").discard()).add(
					new Literal("mode").discard()).add(
					new Literal("failure").discard()).add(
					new Symbol(')').discard()));

			heapSeq.add(conmodeFailure);
			heapSeq.add(new Symbol(':').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());

			heapSeq.add(new Symbol(',').discard());

			heapSeq.add(number);

			heapSeq.add(new Literal("secs").discard());

			heapSeq.add(new Symbol("]").discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());

			heapSeq.add(rep);
			heapSeq.add(new Symbol(',').discard());

			heapSeq.add(number);

			heapSeq.add(new Literal("secs").discard());

			heapSeq.add(new Symbol(']').discard());
			// Reuses the cpuTime instance from above, so the closing Times block is optional here
			// too.
			heapSeq.add(cpuTime);
			younggencmsTimeSequence.add(heapSeq);

		}
		return younggencmsTimeSequence;
	}

	/**
	 * Joins the CMS prefix of getYoungencmsSequence, without keeping the first word, to the
	 * three-triple tail of getOldGenTotalHeap. After the totals triple come ', [' label words ':'
	 * triple ']', then skipped tokens and final seconds. Pushes 1 + 3 + 1 + 3 + 1 + 3 + 3 + 1 = 16
	 * entries.
	 */
	public static Sequence getOldgencmsSequence() {
		if (oldgencmsSequence == null) {
			oldgencmsSequence = new Sequence();

			Num number = new Num();
			Word word = new Word();

			oldgencmsSequence.add(rep);

			oldgencmsSequence.add(number);

			oldgencmsSequence.add(new Symbol(':').discard());

			oldgencmsSequence.add(new Symbol('[').discard());

			oldgencmsSequence.add(new Word().discard());

			oldgencmsSequence.add(rep);

			oldgencmsSequence.add(new Symbol(":").discard());

			Sequence heapSeq = new Sequence();
			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());

			heapSeq.add(new Symbol(',').discard());

			heapSeq.add(number);

			heapSeq.add(new Literal("secs").discard());

			heapSeq.add(new Symbol("]").discard());
			// The second timestamp is discarded, as in the other CMS patterns.
			heapSeq.add(new Num().discard());
			heapSeq.add(new Symbol(':').discard());

			heapSeq.add(new Symbol('[').discard());

			heapSeq.add(new Literal("CMS").discard());

			Repetition conmodeFailure = new Repetition(new Sequence().add(
					new Symbol('(').discard()).add(
					new Literal("concurrent").discard()).add(
					new Literal("mode").discard()).add(
					new Literal("failure").discard()).add(
					new Symbol(')').discard()));

			heapSeq.add(conmodeFailure);

			heapSeq.add(new Symbol(':').discard());
			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());
			heapSeq.add(new Symbol(',').discard());
			heapSeq.add(number);

			heapSeq.add(new Literal("secs").discard());

			heapSeq.add(new Symbol("]").discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());
			heapSeq.add(new Symbol(',').discard());
			heapSeq.add(new Symbol('[').discard());

			// Zero or more discarded label words before ':'.
			Repetition permIdentifier = new Repetition(new Word().discard());

			heapSeq.add(permIdentifier);

			heapSeq.add(new Symbol(':').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());
			heapSeq.add(new Symbol(']').discard());

			heapSeq.add(rep);
			heapSeq.add(new Symbol(',').discard());

			heapSeq.add(number);

			heapSeq.add(new Literal("secs").discard());

			heapSeq.add(new Symbol(']').discard());
			Repetition cpuTime = new Repetition(new Sequence().add(
					new Symbol('[').discard()).add(
					new Literal("Times").discard()).add(
					new Symbol(':').discard()).add(
					new Literal("user").discard()).add(
					new Symbol('=').discard()).add(new Num().discard()).add(
					new Literal("sys").discard()).add(
					new Symbol('=').discard()).add(new Num().discard()).add(
					new Symbol(',').discard()).add(
					new Literal("real").discard()).add(
					new Symbol('=').discard()).add(new Num().discard()).add(
					new Literal("secs").discard()).add(
					new Symbol(']').discard()));
			heapSeq.add(cpuTime);
			oldgencmsSequence.add(heapSeq);

		}
		return oldgencmsSequence;
	}

	/**
	 * Combines the timing block of getYounggencmsTimeSequence with the bracketed third triple. It
	 * pushes 1 + 3 + 1 + 2 + 3 + 1 + 3 + 3 + 1 = 18 entries: timestamp, triple, seconds, timing
	 * word and number, triple, seconds, totals triple, bracketed triple, final seconds.
	 */
	public static Sequence getOldgencmsTimeSequence() {
		if (oldgencmsTimeSequence == null) {
			oldgencmsTimeSequence = new Sequence();

			Sequence cmsTime = new Sequence();

			cmsTime.add(new Symbol('[').discard());
			cmsTime.add(new Word());
			cmsTime.add(new Symbol(':').discard());
			cmsTime.add(new Num().discard());
			cmsTime.add(new Symbol('/').discard());
			cmsTime.add(new Num());

			cmsTime.add(new Literal("secs").discard());

			cmsTime.add(new Symbol(']').discard());

			Num number = new Num();
			Word word = new Word();

			oldgencmsTimeSequence.add(rep);

			oldgencmsTimeSequence.add(number);

			oldgencmsTimeSequence.add(new Symbol(':').discard());

			oldgencmsTimeSequence.add(new Symbol('[').discard());

			oldgencmsTimeSequence.add(new Word().discard());

			oldgencmsTimeSequence.add(rep);

			oldgencmsTimeSequence.add(new Symbol(":").discard());

			Sequence heapSeq = new Sequence();
			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());

			heapSeq.add(new Symbol(',').discard());

			heapSeq.add(number);

			heapSeq.add(new Literal("secs").discard());

			heapSeq.add(new Symbol("]").discard());

			heapSeq.add(new Num().discard());
			heapSeq.add(new Symbol(':').discard());

			heapSeq.add(new Symbol('[').discard());
			// A word then a number, both discarded, before ':' and the timing block.
			heapSeq.add(new Word().discard());
			heapSeq.add(new Num().discard());

			heapSeq.add(new Symbol(':').discard());
			heapSeq.add(cmsTime);

			Repetition cpuTime = new Repetition(new Sequence().add(
					new Symbol('[').discard()).add(
					new Literal("Times").discard()).add(
					new Symbol(':').discard()).add(
					new Literal("user").discard()).add(
					new Symbol('=').discard()).add(new Num().discard()).add(
					new Literal("sys").discard()).add(
					new Symbol('=').discard()).add(new Num().discard()).add(
					new Symbol(',').discard()).add(
					new Literal("real").discard()).add(
					new Symbol('=').discard()).add(new Num().discard()).add(
					new Literal("secs").discard()).add(
					new Symbol(']').discard()));
			heapSeq.add(cpuTime);

			Repetition conmodeFailure = new Repetition(new Sequence().add(
					new Symbol('(').discard()).add(
					new Literal("concurrent").discard()).add(
					new Literal("mode").discard()).add(
					new Literal("failure").discard()).add(
					new Symbol(')').discard()));

			// The failure note comes after the optional Times block here, not straight after a CMS
			// literal.
			heapSeq.add(conmodeFailure);

			heapSeq.add(new Symbol(':').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());

			heapSeq.add(new Symbol(',').discard());

			heapSeq.add(number);

			heapSeq.add(new Literal("secs").discard());

			heapSeq.add(new Symbol("]").discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());
			heapSeq.add(new Symbol(',').discard());
			heapSeq.add(new Symbol('[').discard());

			Repetition permIdentifier = new Repetition(new Word().discard());

			heapSeq.add(permIdentifier);

			heapSeq.add(new Symbol(':').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());
			heapSeq.add(new Symbol(']').discard());

			heapSeq.add(rep);
			heapSeq.add(new Symbol(',').discard());

			heapSeq.add(number);

			heapSeq.add(new Literal("secs").discard());

			// Last element. No Times repetition follows, so any such block after this bracket is
			// left unconsumed in the assembly.
			heapSeq.add(new Symbol(']').discard());

			oldgencmsTimeSequence.add(heapSeq);
		}

		return oldgencmsTimeSequence;
	}

	/**
	 * Matches a record that opens with '[' 'CMS' ':' right after the timestamp, with no word or
	 * skip between them. A triple with seconds, a totals triple, the bracketed label triple,
	 * skipped tokens, final seconds and optional Times follow. Pushes 1 + 3 + 1 + 3 + 3 + 1 = 12
	 * entries, the same layout as getOldGenTotalHeap.
	 */
	public static Sequence getOldgencmsvoidYounGenSequence() {
		if (oldgencmsvoidYounGenSequence == null) {
			oldgencmsvoidYounGenSequence = new Sequence();

			Num number = new Num();
			Word word = new Word();

			oldgencmsvoidYounGenSequence.add(rep);

			oldgencmsvoidYounGenSequence.add(number);

			oldgencmsvoidYounGenSequence.add(new Symbol(':').discard());

			oldgencmsvoidYounGenSequence.add(new Symbol('[').discard());

			// Requires the exact token CMS, so before the first triple only the leading skip can
			// absorb varying tokens.
			oldgencmsvoidYounGenSequence.add(new Literal("CMS").discard());

			oldgencmsvoidYounGenSequence.add(new Symbol(":").discard());

			Sequence heapSeq = new Sequence();
			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());

			heapSeq.add(new Symbol(',').discard());

			heapSeq.add(number);

			heapSeq.add(new Literal("secs").discard());

			heapSeq.add(new Symbol("]").discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());
			heapSeq.add(new Symbol(',').discard());
			heapSeq.add(new Symbol('[').discard());

			Repetition permIdentifier = new Repetition(new Word().discard());

			heapSeq.add(permIdentifier);

			heapSeq.add(new Symbol(':').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('>').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol('(').discard());

			heapSeq.add(number);

			heapSeq.add(word.discard());

			heapSeq.add(new Symbol(')').discard());
			heapSeq.add(new Symbol(']').discard());

			heapSeq.add(rep);
			heapSeq.add(new Symbol(',').discard());

			heapSeq.add(number);

			heapSeq.add(new Literal("secs").discard());

			heapSeq.add(new Symbol(']').discard());

			Repetition cpuTime = new Repetition(new Sequence().add(
					new Symbol('[').discard()).add(
					new Literal("Times").discard()).add(
					new Symbol(':').discard()).add(
					new Literal("user").discard()).add(
					new Symbol('=').discard()).add(new Num().discard()).add(
					new Literal("sys").discard()).add(
					new Symbol('=').discard()).add(new Num().discard()).add(
					new Symbol(',').discard()).add(
					new Literal("real").discard()).add(
					new Symbol('=').discard()).add(new Num().discard()).add(
					new Literal("secs").discard()).add(
					new Symbol(']').discard()));
			heapSeq.add(cpuTime);

			oldgencmsvoidYounGenSequence.add(heapSeq);

		}
		return oldgencmsvoidYounGenSequence;
	}
}

package com.lanritec.pla.util.gc.gcparser.test;

/*
 Runs multiple threads that tie up (lock) multiple, different-sized
 chunks of memory. It also requests a garbage collection between some
 of the loops, so collection occurs during the test.
 */
public class HeapTest extends Thread {
	
	/**
	 * Byte arrays get size elements and int arrays get size/4, so each loop allocates four arrays
	 * of about size bytes each.
	 */
	int size; // number of elements in the chunk
	String id; // ID of this thread
	int count; // Number of times through the test loop
	
	// What this thread is doing.
	long start;
	long end;
	long loop_start;
	long loop_end;
	long sofar;    // total loop milliseconds this thread takes
	long total;    // total time for this thread
	int loop_gc_count = 0;
	long loop_gc_sofar = 0;
 
	// Totals for all threads
	static long test_start;
	static long test_stop;
	static long gc_start;
	static long gc_stop;
	static long gc_sofar;
	static int gc_count = 0;
	static final int MAXCOUNT = 1000000; // How many times each thread loops
	static int chunkSize = 0x1000;
	static String VERSION = new String("0.1f (threads)");
	static Runtime rt = Runtime.getRuntime();
	
	// Testing/debugging... If VERBOSE is true, more is printed
	private static boolean VERBOSE = false;
	
	/*---------------------------------------------------------
	 * 
	 * Constructor: initialize test parameters
	 * 
	 *-------------------------------------------------------*/
	public HeapTest(int arraySize, String name) {
		size = arraySize;
		id = name;
		count = 0;
		
		System.out.println(id + " will use " + size + " chunkSize" );
	}
	
	/*---------------------------------------------------------
	 * 
	 * run: This thread method is the body of this thread.
	 * 
	 * This loops MAXCOUNT times, allocating and copying arrays
	 * each time and forcing a garbage collection when free
	 * memory runs low.
	 * 
	 *-------------------------------------------------------*/
	public void run() {
		start = System.currentTimeMillis();
		sofar = 0;
		
		
		while (count < MAXCOUNT) {
			// Test garbage collection sometimes in the middle
			if ( count >= 100 && count <= 200 ) {
				System.gc();
			}
			
			// keep a reasonable amount of memory open
			if ( rt.freeMemory() < ( chunkSize * 2 ) ) {
				synchronized (myLock) {
					gc_start = System.currentTimeMillis();
					System.gc();
					gc_stop = System.currentTimeMillis();
					gc_sofar += ( gc_stop - gc_start );
					++gc_count;
					++loop_gc_count;
					loop_gc_sofar += (gc_stop - gc_start);
				}
			}
			loop_start = System.currentTimeMillis();
			poundOnHeap(size,id);
			loop_end = System.currentTimeMillis();
			sofar += (loop_end - loop_start);
			if ( VERBOSE ) 
				System.out.println(id +":"+ count);
			count++;
			// Lets the other test threads interleave their allocations.
			Thread.yield();
		}
		
		end = System.currentTimeMillis();
		total = end - start;
		System.out.println(id + " msec, loop:"+sofar+", elapsed:"+total+
						", GC'd: "+loop_gc_count+" times="+loop_gc_sofar+" msec");
		
		String summary;
		summary = new String(id +" Loops, chunkSize: "+size);
		report(count, sofar, summary);
	}
	
	
	
	/*---------------------------------------------------------
	 * 
	 * showMemory
	 * 
	 *-------------------------------------------------------*/
	
	public static Object myLock = new Object();
	
	static void showMemory(String comment) {
		// Holds the lock so the three prints of one call are not mixed with output from other
		// threads.
		synchronized (myLock) {
			System.out.print(comment+": ");
			System.out.print("Memory total=0x"+
							Long.toHexString(rt.totalMemory())+
							"/"+rt.totalMemory());
			System.out.println(" free=0x"+
							Long.toHexString(rt.freeMemory())+
							"/"+rt.freeMemory());
		}
	}
	
	/*---------------------------------------------------------
	 * 
	 * Start here!
	 * 
	 *-------------------------------------------------------*/
	public static
	void main(String args[]) {
		System.out.println("HeapTest "+VERSION);
		System.out.println("You can enter chunkSize as a command line parameter");
		System.out.println("Example: enter the value as 3000 (decimal value) or 0x3000 (hex)");
		System.out.println("(On aJile systems this is entered as a JemBuilder JVM0->Main Args parameter)");
		System.out.println("The default is 1000 hex (4096 decimal)");
		System.out.println("Two byte and int arrays of chunkSize total bytes will be allocated.");
		System.out.println("So there should be free or free-able memory of at least chunkSize x 2");
		
		// Initialize test parameters
		if (args != null && args.length > 0) {
			// "0x3000" parses as hex to 12288, while "3000" stays decimal. Input that is not a
			// number throws and ends main before any thread starts.
			if (args[0].startsWith("0x") || args[0].startsWith("0X"))
				chunkSize = Integer.parseInt( args[0].substring(2), 16 );
			else
				chunkSize = Integer.parseInt( args[0] );
		}
		System.out.println("ChunkSize will be 0x" +Integer.toHexString(chunkSize)+"/"+
						chunkSize);
		
		// The three threads use half, one and one and a half chunks. With the default 4096 that is
		// 2048, 4096 and 6144.
		HeapTest	thread1 = new HeapTest( (chunkSize/2),   "T1" );
		HeapTest	thread2 = new HeapTest( chunkSize,   "T2" );
		HeapTest	thread3 = new HeapTest( (chunkSize*3/2), "T3" );
		
		// Pause before starting the threads
		try { Thread.sleep(2000); } catch (Exception e) { e.printStackTrace(); }
		System.out.print("Start 3 threads. ");
		System.out.println("No more output until completion or error.");
		
		// Do it.
		gc_sofar = 0;
		test_start = System.currentTimeMillis();
		thread1.start();
		thread2.start();
		thread3.start();
		try	// wait for other threads
		{ 
			thread1.join();
			thread2.join();
			thread3.join();
		}
		catch (Exception e)
		{ 
			System.out.println (e.toString());
			e.printStackTrace ();
		}
		test_stop = System.currentTimeMillis();
		System.out.println("========================================");
		System.out.print("Complete test took " + (test_stop - test_start) + " msec.");
		System.out.println( " GC ran "+gc_count+" times, took "+gc_sofar+" msec.");
	}
	
	/*---------------------------------------------------------
	 * 
	 * poundOnHeap
	 * 
	 * Allocate arrays and make a copy.
	 * The array size is the thread array size ( size );
	 * A byte and an int array are both created.
	 * 
	 *-------------------------------------------------------*/
	
	void poundOnHeap (int size, String id)  {
		try	{
			arrayCopyByte(size);
			// size/4 ints take about the same bytes as size bytes.
			arrayCopyInt(size/4);
		}
		catch (Exception e) {
			showMemory("Exception "+id+": ");
			System.out.println (e.toString());
		}
		catch (Error e) {
			showMemory("Error "+id+": ");
			System.out.println(e.toString());
		}
	} // poundOnHeap
	
	/*---------------------------------------------------------
	 * 
	 * arrayCopyByte:
	 *
	 *-------------------------------------------------------*/
	
	void arrayCopyByte (int elements)  {
		if ( VERBOSE)
			System.out.println("  byte arrays with "+elements+" elements");
		// probe has length 1, so elements*probe.length below is just the byte count.
		byte probe[] = new byte[1];
	    byte array1[] = null;
	    byte array2[] = null;
	    try {
	    	array1 = new byte[elements];
	    	if ( VERBOSE)
	    		System.out.println("  1st array OK");
	    	array2 = new byte[elements];
	    	if ( VERBOSE)
	    		System.out.println("  2nd array OK");
	    }
	    catch (Error e) {
	    	System.out.println("  could not allocate "+
	    					elements*probe.length +
	    					" bytes: "+e.toString());
	    	showMemory(e.toString());
	    	return;
	    }
	    // we are committed to doing the copy...
	    System.arraycopy(array1, 0, array2, 0, elements);
	    if ( VERBOSE)
	    	System.out.println("  byte array Test OK");  
	    return;
	} // arrayCopyByte
	
	
	/*---------------------------------------------------------
	 * 
	 * arrayCopyInt:
	 *
	 *-------------------------------------------------------*/
	
	void arrayCopyInt (int elements)  {
	    int array1[] = null;
	    int array2[] = null;
		
		if ( VERBOSE)
			System.out.println("  int arrays with "+elements+" elements");
		try {
			array1 = new int[elements];
			if ( VERBOSE) 
				System.out.println("  1st array OK");
			array2 = new int[elements];
			if ( VERBOSE)
				System.out.println("  2nd array OK");
		} catch (Error e) {
			System.out.println("  could not allocate both arrays: "+
							e.toString());
			showMemory(e.toString());
			return;
		}      
	    // we are committed to doing the copy...
	    System.arraycopy(array1, 0, array2, 0, elements);
		if ( VERBOSE) 
			System.out.println("  int array Test OK");
	
	    return;
	} // arrayCopyInt
	
	/*---------------------------------------------------------
	 * 
	 * Report
	 * 
	 *-------------------------------------------------------*/
	static void report (long count, long time, String task)
	{
		// A zero time becomes 1 to avoid division by zero. For example, 1000000 loops then report
		// 1000000000/sec.
		if (0==time)
			time = 1;
		System.out.println( count+" "+ task+": "+
							time+" ms  "+
							((count*1000)/time)+
							"/sec");
	} // report
	
} // class HeapTest

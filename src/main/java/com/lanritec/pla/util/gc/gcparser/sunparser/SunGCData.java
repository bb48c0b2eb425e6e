/*
 * Field-name keys that SunGCDetail.setField looks for, by substring, inside each field name it is
 * given. Heap keys carry text read as an amount and a unit; duration and timestamp keys carry
 * plain numbers.
 */
package com.lanritec.pla.util.gc.gcparser.sunparser;

public interface SunGCData
{
    public static final String COPYRIGHT    = "Copyright (c) 2007  Example Corp.";
    public static final String VERSION      = "$Id: SunGCData.java,v 1.3 2009/07/13 10:11:56 devuser Exp $";
    
    String GCMINORTIMESTAMP = "GCMINORTIMESTAMP";

    /**
     * A major timestamp also marks the event as a major collection.
     */
    String GCMAJORTIMESTAMP = "GCMAJORTIMESTAMP";

    String YOUNGGENINITIALHEAP = "YOUNGGENINITIALHEAP";

    String YOUNGGENFINALHEAP = "YOUNGGENFINALHEAP";

    String YOUNGGENAVAILABLEHEAP = "YOUNGGENAVAILABLEHEAP";

    String YOUNGGCDURATION = "YOUNGGCDURATION";

    String TOTALINITIALHEAP = "TOTALINITIALHEAP";

    String TOTALFINALHEAP = "TOTALFINALHEAP";

    String TOTALAVAILABLEHEAP = "TOTALAVAILABLEHEAP";

    String TOTALGCDURATION = "TOTALGCDURATION";

    String OLDGENINITIALHEAP = "OLDGENINITIALHEAP";

    String OLDGENFINALHEAP = "OLDGENFINALHEAP";

    String OLDGENAVAILABLEHEAP = "OLDGENAVAILABLEHEAP";

    String OLDGCDURATION = "OLDGCDURATION";

    String PERMGENINITIALHEAP = "PERMGENINITIALHEAP";

    String PERMGENFINALHEAP = "PERMGENFINALHEAP";

    String PERMGENAVAILABLEHEAP = "PERMGENAVAILABLEHEAP";
    
    /**
     * Its text names a CMS phase in its second space-separated token.
     */
    String CMSTIME = "CMSTIME";
}

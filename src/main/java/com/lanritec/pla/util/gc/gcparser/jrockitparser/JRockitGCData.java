/*
 * Field-name keys that JRockitGCDetail.setField looks for inside each field name it receives,
 * matching by substring, to decide which field a parsed piece of text fills.
 */
package com.lanritec.pla.util.gc.gcparser.jrockitparser;

public interface JRockitGCData
{
    public static final String COPYRIGHT = "Copyright (c) 2008  Example Corp.";
    public static final String VERSION   = "$Id: JRockitGCData.java,v 1.2 2009/05/22 09:38:12 devuser Exp $";
    
    String NURSERYINITIALHEAP = "NURSERYINITIALHEAP";

    String NURSERYFINALHEAP = "NURSERYFINALHEAP";

    String NURSERYAVAILABLEHEAP = "NURSERYAVAILABLEHEAP";

    String NURSERYGCDURATION = "NURSERYGCDURATION";

    String TOTALINITIALHEAP = "TOTALINITIALHEAP";

    String TOTALFINALHEAP = "TOTALFINALHEAP";

    String TOTALAVAILABLEHEAP = "TOTALAVAILABLEHEAP";

    String TOTALGCDURATION = "TOTALGCDURATION";

    /**
     * A GCDATE value is text for JRockitGCDetail.parseDate, not a number.
     */
    String GCDATE = "GCDATE";
    
    String NURSERYGC = "NURSERYGC";
    
    String MAJORGC = "MAJORGC";
}

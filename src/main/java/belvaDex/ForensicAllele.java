/*
 * Names a sequence length as a repeat-unit allele: whole units, plus a dot and the leftover bases
 * when the length is not a multiple.
 */
package belvaDex;

import java.util.HashMap;

public class ForensicAllele {

    private static HashMap<String, Integer> marker_motifUnitLen = new HashMap<String, Integer>();

    public String forensicAlleleCalculator(
    		int lenghtHaplotypeSeq, 
    		HashMap<String, Integer> marker_motifUnitLen,
    		String markername
    		) {
    	
        int motifunitlen = marker_motifUnitLen.get(markername);
   
        // Example: length 54 and unit 4 give "13.2". A marker missing from the map or a zero unit
        // throws.
        int strpartial = lenghtHaplotypeSeq % motifunitlen;  
        int strCount = Math.floorDiv(lenghtHaplotypeSeq , motifunitlen);
        
        String stralleles = "";        	
    	if (strpartial==0) {
    		stralleles=String.valueOf(strCount);
    	} else {
    		stralleles = (String.valueOf(strCount)+"."+ String.valueOf(strpartial));
    	}
        return stralleles;
    }
}

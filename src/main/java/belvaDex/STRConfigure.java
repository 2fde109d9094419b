/*
 * Loads per-marker STR search settings from a whitespace-separated text file into parallel maps
 * keyed by marker name. The caller then reads the anchors, motif, period, offset and maximum
 * length for each marker it searches.
 */
package belvaDex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class STRConfigure {
	private String TabSpaceSeparator="[ \t]";
	private ArrayList<String> MarkerNames;
	private HashMap<String,String> ForwardAnchors;
	private HashMap<String,String> BackwardAnchors;
	private HashMap<String,String> Motifs;
	private HashMap<String,Integer> Peroids;
	private HashMap<String,Integer> Offsets;
	private HashMap<String,Integer> MaxLengths;
	
	public STRConfigure(String configfile) throws IOException {
		this.MarkerNames = new ArrayList<String>();
		this.ForwardAnchors = new HashMap<String,String>();
		this.BackwardAnchors= new HashMap<String,String>();
		this.Motifs= new HashMap<String,String>();
		this.Peroids= new HashMap<String,Integer>();
		this.Offsets= new HashMap<String,Integer>();
		this.MaxLengths= new HashMap<String,Integer>();
		
		BufferedReader in = new BufferedReader(new FileReader(configfile));
		Pattern pattern = Pattern.compile(TabSpaceSeparator);
		// The first line is read and discarded as a header.
		String str=in.readLine();
		while((str=in.readLine())!=null) {
			// Splits on each single space or tab. Column 0 is the marker name and column 1 is not
			// used; columns 2 to 7 are the forward anchor, backward anchor, motif, period, offset
			// and maximum length.
			String [] splits= pattern.split(str);
			splits = ExtractReadInBAM.clearSplits(splits);
			String markername = splits[0];
			
			// A repeated marker name appears twice in the list, while the maps keep only the later
			// line's values.
			this.MarkerNames.add(markername);
			this.ForwardAnchors.put(markername, splits[2]);
			this.BackwardAnchors.put(markername, splits[3]);
			this.Motifs.put(markername, splits[4]);
			this.Peroids.put(markername, Integer.parseInt(splits[5]));
			this.Offsets.put(markername, Integer.parseInt(splits[6]));
			this.MaxLengths.put(markername, Integer.parseInt(splits[7]));
		}
		
		in.close();
	}
	
	public ArrayList<String> getMarkerNames(){
		// Returns the internal list itself, so changes made by a caller affect this object.
		return this.MarkerNames;
	}
	public String getForwardAnchor(String markername) {
		return this.ForwardAnchors.get(markername);
	}
	public String getBackwardAnchor(String markername){
		return this.BackwardAnchors.get(markername);
	}
	public String getMotif(String markername) {
		return this.Motifs.get(markername);
	}
	public int getPeroid(String markername) {
		// The int getters unbox the stored value, so an unknown marker name throws
		// NullPointerException.
		return this.Peroids.get(markername);
	}
	public int getOffset(String markername) {
		return this.Offsets.get(markername);
	}
	public int getMaxLength(String markername) {
		return this.MaxLengths.get(markername);
	}
	
	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> test main
	public static void main(String[] args)throws IOException {
		String configfile = "C:\\Software\\Pacbio\\CODISSTR.config";
		STRConfigure strconfig = new STRConfigure(configfile);
	}
}

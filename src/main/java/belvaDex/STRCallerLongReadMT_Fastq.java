/*
 * Counts short tandem repeat alleles in FASTQ reads using a thread pool. Each read becomes one
 * task. For every configured marker, the task finds approximate matches of the forward anchor,
 * looks for the backward anchor within the allowed repeat length after it, and keeps pairs whose
 * gap contains the motif. Each hit is appended to the shared output writer and tallied in a shared
 * marker-by-allele count table. Once the pool drains, the tallies are written to a second file
 * named after the output file with AllelesOnly.txt appended.
 */
package belvaDex;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import htsjdk.samtools.fastq.FastqReader;
import htsjdk.samtools.fastq.FastqRecord;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.text.similarity.LevenshteinDistance;

public class STRCallerLongReadMT_Fastq {
		/**
		 * Upper bound on the edit distance accepted for either anchor. The scan compares against
		 * this field, while the per-run mismatch value only sets the Levenshtein threshold.
		 */
		public static int MaximumAnchorMismatch = 1;

		/**
		 * Maps marker name and allele size to a count. Tasks write to it, and it is read only
		 * after the pool has terminated.
		 */
		private Table<String, Double, Integer> AllAlleles = HashBasedTable.create();
		public STRCallerLongReadMT_Fastq(int numofThread, STRConfigure strconfig, String fastqfile,int anchorMaxMismatches,
				String outputfile) throws Exception {
			
			Date date1 = new Date();
			long timebegin = date1.getTime();

			ExecutorService pool = Executors.newFixedThreadPool(numofThread);
			Thread t = new Thread("a");

			
			// Opened in append mode, so repeated runs add to an existing output file instead of
			// replacing it.
			BufferedWriter out = new BufferedWriter(new FileWriter(outputfile, true));

			FastqReader freader = new FastqReader(new File(fastqfile));
			int count=0;
			while(freader.hasNext()) {

				FastqRecord frec = freader.next();
				
				t = new Thread(new searchSTRinContig(frec.getReadName(), 0,strconfig, frec.getReadString(),
						anchorMaxMismatches, out, AllAlleles));
				pool.submit(t);
				count++;
				// Pauses 100 ms after every 1000 submitted reads, which slows how fast tasks pile
				// up in the fixed pool's unbounded queue.
				if(count==1000) {
					Thread.sleep(100);
					count=0;
				}
				
			}	
			freader.close();
			
			pool.shutdown();
			// Waits for every read task to finish, so the allele table is complete before it is
			// written.
			pool.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);

			outputAllAlleles(outputfile);
			
			out.flush();
			out.close();
			Date date2 = new Date();
			long timeend = date2.getTime();
			System.out.println("Running time: " + (timeend - timebegin) / 1000 + " seconds");

		}
		
		/**
		 * Writes one line per marker and allele with its count. Order follows the hash-based
		 * table, so the lines are not sorted.
		 */
		private void outputAllAlleles(String outputfile) throws Exception{
			BufferedWriter out2 = new BufferedWriter(new FileWriter(outputfile+"AllelesOnly.txt", true));
			Set<String> markers= this.AllAlleles.rowKeySet();
			for (String markername:markers) {
				Map<Double, Integer> onemarker = this.AllAlleles.row(markername);
				for (Double key:onemarker.keySet()) {
					out2.write("Marker: "+markername+"\tAllele: "+key+"\tCounts: "+onemarker.get(key));
					out2.newLine();
					out2.flush();
				}
			}
			out2.close();
		}

		
		/**
		 * Task holding one sequence plus the shared writer and table. The start position is added
		 * to reported coordinates; it is 0 for FASTQ reads, so positions are offsets within the
		 * read.
		 */
		private static class searchSTRinContig implements Runnable {
			private String contigname;
			private int startpos;
			private STRConfigure strconfig;
			private String seq;
			private int anchorMaxMismatches;
			private BufferedWriter out;
			private Table<String, Double, Integer> AllAlleles;


			public searchSTRinContig(String Contigname, int Startpos, STRConfigure Strconfig, String Seq, 
					int AnchorMaxMismatches, BufferedWriter Out, Table<String, Double, Integer> allAlleles) throws IOException {

				this.contigname =Contigname;
				this.startpos =Startpos;
				this.strconfig=Strconfig;
				this.seq=Seq;
				this.anchorMaxMismatches=AnchorMaxMismatches;
				this.out=Out;
				this.AllAlleles=allAlleles;				

			}

			/**
			 * Searches each configured marker in turn. An IO failure on one marker is printed, and
			 * the remaining markers are still searched.
			 */
			public void run() {
				ArrayList<String> markerNames = strconfig.getMarkerNames();
				for (String markername : markerNames) {
					try {
						searchOneSTRinContig(contigname, strconfig, startpos, markername, seq, anchorMaxMismatches, out);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
	/*
	 * check in the seq around a  motif:   forward anchor (+-1bp)  motif (up to Maxlength)  backward anchor(+-1bp)
	 * */
			private void searchOneSTRinContig(String contigname, STRConfigure strconfig, int startpos,
					String markername,String seq, int anchorMaxMismatches, BufferedWriter out) throws IOException {
				String forwardanchor = strconfig.getForwardAnchor(markername);
				String backwardanchor = strconfig.getBackwardAnchor(markername);
				String motif = strconfig.getMotif(markername);
				int period = strconfig.getPeroid(markername);
				int offset = strconfig.getOffset(markername);
				int MaxLength = strconfig.getMaxLength(markername);
				HashMap<Integer, Integer> forwardFuzzyMatchPositions = new HashMap<Integer, Integer>();
		
				// With a threshold set, apply returns -1 when the distance exceeds it, which the
				// checks below reject.
				LevenshteinDistance d = new LevenshteinDistance(anchorMaxMismatches);

				int forwardAnchorLength = forwardanchor.length();
				int seqlength = seq.length();
				// Last start at which the whole anchor fits. If the read is shorter than the
				// anchor, this is negative and no forward match is found.
				int maxStartPos = seqlength-forwardAnchorLength;

				int firstforwardmatchposition = -1;
				for (int i = 0; i <= maxStartPos; i++) {
					String seqsubstring = seq.substring(i, i+forwardAnchorLength);
					int mismatch=d.apply(seqsubstring, forwardanchor);
					if (mismatch >= 0 &&mismatch <= MaximumAnchorMismatch) {
						forwardFuzzyMatchPositions.put(i, mismatch);
						if(firstforwardmatchposition==-1) {
							firstforwardmatchposition=i;
						}
					}
				}

				HashMap<Integer, Integer> backwardFuzzyMatchPositions = new HashMap<Integer, Integer>();

				int backwardAnchorLength = backwardanchor.length();
				for (Integer forwardstartpos : forwardFuzzyMatchPositions.keySet()) {
					int forwardAnchorMismatch = forwardFuzzyMatchPositions.get(forwardstartpos);

					// The backward anchor may start right after the forward anchor or up to
					// MaxLength bases later, so the repeat tract spans 0 to MaxLength bases. The
					// loop stops early once the backward anchor would run past the read end.
					for (int i = forwardstartpos+forwardAnchorLength; i <= forwardstartpos+forwardAnchorLength+MaxLength; i++) {
						if ((i+backwardAnchorLength) > seq.length()) {
							break;
						} else {
							String seqsubstring = seq.substring(i, i+backwardAnchorLength);
							int backwardAnchorMismatch =d.apply(seqsubstring, backwardanchor);
							if (backwardAnchorMismatch >= 0 &&backwardAnchorMismatch <= MaximumAnchorMismatch) {
								backwardFuzzyMatchPositions.put(i, backwardAnchorMismatch);

								// check if motif is in between forward anchor and
								// backward anchor
								String allele = seq.substring((forwardstartpos + forwardAnchorLength), i);
								if (allele.contains(motif)) {

									// Allele size is the tract length minus the offset, in repeat
									// units. Example: a 20-base forward anchor at 10 and a
									// backward anchor at 70 give a 40-base tract; with offset 4
									// and period 4 that is (70-10-20-4)/4 = 9.0, while a 38-base
									// tract gives 8.5.
									double allelename = (i-forwardstartpos - forwardAnchorLength - offset) / (double) (period);
									// Holding the writer's lock keeps each output line whole. It
									// also serializes updates to the shared hash-based table,
									// which has no locking of its own.
									synchronized (out) {
										// Columns are read name, marker, the word Allele, tract
										// start, backward anchor start, allele size, then the
										// forward and backward anchor edit distances.
										out.write("Contigname:" + contigname + "\t" + markername + "\tAllele"+ "\t" + (startpos+ forwardstartpos) 
												+ "\t" + (startpos+i)+ "\t" +allelename
												+"\t"+forwardAnchorMismatch+"\t"+backwardAnchorMismatch);
										out.newLine();
										out.flush();
										System.out.println("Contigname:" + contigname + "\t" + markername + "\tAllele"+ "\t" + (startpos+ forwardstartpos) 
												+ "\t" + (startpos+i)+ "\t" +allelename
												+"\t"+forwardAnchorMismatch+"\t"+backwardAnchorMismatch);
										if (AllAlleles.contains(markername, allelename)) {
											int value = AllAlleles.get(markername, allelename);
											AllAlleles.put(markername, allelename, value + 1);
										} else {
											AllAlleles.put(markername, allelename, 1);
										}
									
									}
								}
							}
						}
					}
				}
			}
		}

		public static void main(String[] args) throws Exception {
			
			int numofThread =args.length==0?10: Integer.parseInt(args[0]);
			String configfile =args.length==0?"C:\\STRtest\\CODISSTR.config.win":args[1] ;
			STRConfigure strconfig = new STRConfigure(configfile);
			
			String fastqfile = args.length==0?"C:\\STRtest\\m64011_210305_012434.hifi_reads.demux.40kline.fastq":args[2];
			int anchorMaxMismatches = 1;
			String outputfile = args.length==0?"C:\\STRtest\\16_allmatch-2.txt":args[3];
			new STRCallerLongReadMT_Fastq(numofThread, strconfig, fastqfile,anchorMaxMismatches,outputfile);	
			}
}

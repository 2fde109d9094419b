/*
 * Counts, per marker locus, the distinct sequences that reads carry across each region of a
 * tab-separated loci table, and reports the well-supported ones as repeat-count alleles.
 * readConfigureFile loads the table into static maps keyed by marker name. The constructor turns
 * each row into a flanked query interval and feeds overlapping BAM records to a thread pool, whose
 * OneSamRecord tasks cut the target sequence from each spanning read and tally it in MHCounts.
 * Once the pool drains, MHCounts is read to write three files: raw counts, filtered alleles and
 * per-marker totals.
 */
package belvaDex;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import htsjdk.samtools.QueryInterval;
import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMFormatException;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMRecordIterator;
import htsjdk.samtools.SAMSequenceDictionary;
import htsjdk.samtools.SAMSequenceRecord;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class ExtractReadInBAM {
    /**
     * One row per data line of the loci table, with empty fields already removed, so an empty
     * column shifts every later field left. Columns read by index: 0 contig, 1 and 2 BED start and
     * end, 3 marker name, 4 and 5 left and right flank lengths, 6 repeat unit length, 8 motif, 9
     * reference allele, 10 inner offset, 11 stutter cutoff.
     */
    private static String[][] MarcohaplotypePositions;
    /**
     * Marker name by extracted sequence to number of reads. Worker threads write it while holding
     * the shared writer's lock, and the constructor reads it only after the pool has terminated.
     */
    private static Table<String, String, Integer> MHCounts = HashBasedTable.create();
    private static Table<String, String, Integer> MHbaselen = HashBasedTable.create();
    /**
     * Marker to repeat unit length (column 6), handed to ForensicAllele to name alleles.
     */
    private static HashMap<String, Integer> MHbaselen2 = new HashMap<String, Integer>();
    /**
     * Marker to the column-10 value, which is subtracted from a sequence's length before the
     * allele is named.
     */
    private static HashMap<String, Integer> MHoffset2 = new HashMap<String, Integer>();
    private static HashMap<String, String> Refallele = new HashMap<String, String>();
    /**
     * Marker to the number of alleles written to the report; it feeds Table 2 of the statistics
     * file.
     */
    private static HashMap<String, Integer> Lociallele = new HashMap<String, Integer>();
    /**
     * Marker to BED end minus start, the reference length of the target without flanks.
     */
    private static HashMap<String, Integer> RefStrLen = new HashMap<String, Integer>();
    private static HashMap<String, String> MHmarkerBasicMotif = new HashMap<String, String>();
    /**
     * Per-marker frequency cutoff from column 11; a positive value replaces the global minratio
     * for that marker.
     */
    private static HashMap<String, Double> MHmarkerStutter = new HashMap<String, Double>();
    /**
     * These three defaults are always overwritten in main before the constructor runs.
     */
    private static String min_cov = "10";
    private static String thrdct = "10";
    private static String minratio = "0.1";
    /**
     * 1 caps the report at two alleles per marker; any other value writes every allele that passes
     * the filters.
     */
    private static int sourceType = 1;
    private static String checkbamOrNot;
    /**
     * Number of data rows in the loci table, used to size the query interval array.
     */
    private static int bedLociCount=0;
    private static String refseqNamePrint;
    

    /**
     * With no arguments, built-in paths and test defaults are used; otherwise args[0] to args[7]
     * are all read, so passing fewer than eight throws ArrayIndexOutOfBoundsException. The
     * constructor does the entire analysis, so the log lines below print only after the reports
     * are written.
     */
    public static void main(String[] args) throws Exception {
        //arg 1: configure file of loci
        String configureFile = args.length == 0 ? "C:\\STRtest\\settings\\STRRegionsV5xwwinBest.bed.txt" : args[0];
        //arg 2: input bam file
        String bamfile = args.length == 0 ? "C:\\STRtest\\testData\\HG002.GRCh38.300x.loc.bam" : args[1];

        //arg 3: output file prefix
        String outputfile = args.length == 0 ? "C:\\STRtest\\testData\\test.str" : args[2];

        //arg 4: least reads required
        min_cov = args.length == 0 ? "2" : args[3];

        //arg 5: number of threads
        thrdct = args.length == 0 ? "10" : args[4];

        //arg 6: filter: threshold of least read : total reads 
        minratio = args.length == 0 ? "0.05" : args[5];

        //arg 7: suppress more than two alleles at each locus, long reads: 0; short reads: 1
        sourceType = args.length == 0 ? 1 : Integer.parseInt(args[6]); 

        //arg 8: check bam file or not?
        checkbamOrNot = args.length == 0 ? "F" : args[7];
 
        //change to false
        refseqNamePrint= "F";
        
        //initiate program
        new ExtractReadInBAM(configureFile,
                bamfile, outputfile);

        System.out.println("Running log\nUsed arguments: " + configureFile + " " + bamfile + " " + outputfile
                + " " + min_cov + " " + thrdct + " " + minratio + " " + sourceType + " " + checkbamOrNot);

        System.out.println("\nResult files:");
        System.out.println("Output raw haplotype: " + outputfile + "_Hap.raw.xls");
        System.out.println("Output report: " + outputfile + "_Hap.rept.xls");
        System.out.println("Output statistical summary: " + outputfile + "_Hap.stat.xls");
    }

    
    /**
     * Discards the first line as a header, splits each remaining line on tabs and drops the empty
     * fields, then fills the per-marker maps. Every map is keyed by column 3, so a duplicated
     * marker name keeps the values of its last row. A file with only a header fails at
     * positions.get(0).
     */
    private void readConfigureFile(String configureFile) throws IOException {
        ArrayList<String[]> positions = new ArrayList<String[]>();
        BufferedReader in = new BufferedReader(new FileReader(configureFile));
        String str = in.readLine(); // 表头
        while ((str = in.readLine()) != null) {
            // Splits on single tabs, so two tabs in a row yield an empty field, which clearSplits
            // then removes.
            Pattern pattern = Pattern.compile("[\t]");
            String[] split = pattern.split(str);
            split = clearSplits(split);
            positions.add(split);
        }
        in.close();

        int chang_without_header_row = positions.size();	//the numbers of rows
        bedLociCount = chang_without_header_row;
        // The column count comes from the first row only and is just printed; the row assignments
        // below replace the allocated rows, so each row keeps its own length.
        int chang_columns = positions.get(0).length;		//the numbers of columns      
        MarcohaplotypePositions = new String[chang_without_header_row][chang_columns];
        System.out.println("Total loci in .bed file:\t" + chang_without_header_row + " "
                + "\tColumns:\t" + chang_columns + "\n");

        for (int i = 0; i < chang_without_header_row; i++) {
            MarcohaplotypePositions[i] = positions.get(i);
        }
        // These must run after the array is filled. Each reads fixed column indexes, so a row with
        // fewer than 12 fields throws here.
        Mkxlen2();
        MHoffset2();
        Refallele();
        RefStrLen();
        markerBasicMotif();
        this.MHmarkerStutterThreshold();
    }

    /**
     * Writes the name of every contig in the header dictionary to out, one per line; the names are
     * also collected into a local array.
     */
    private void RefSeqIdMiner(SAMSequenceDictionary seqDict, BufferedWriter out) throws IOException {
        //output Reference sequence names
        String[] refSeqNames = new String[seqDict.size()];
        int refRecordIndex = 0;
        for (SAMSequenceRecord sequenceRecord : seqDict.getSequences()) {
            String refseqName = sequenceRecord.getSequenceName();
            refSeqNames[refRecordIndex++] = refseqName;
            out.write(refseqName + "\n");
        }
    }

    /**
     * Runs the whole pipeline in order: load the loci, query the BAM, count sequences in parallel,
     * wait for the pool, then write the reports.
     */
    public ExtractReadInBAM(String configureFile,
            String bamfile, String outputfile) throws IOException, InterruptedException {
        //read loci positions
        this.readConfigureFile(configureFile);

        //construct output file
        BufferedWriter out = new BufferedWriter(new FileWriter(outputfile));

        // Querying by interval below needs the BAM to have an index.
        SamReader samreader = SamReaderFactory.makeDefault().open(new File(bamfile));
        final SAMFileHeader smfheader = samreader.getFileHeader();
        SAMSequenceDictionary smseqDict = smfheader.getSequenceDictionary();

    	QueryInterval[] intervals  = new QueryInterval[bedLociCount];
        int lociCount=MarcohaplotypePositions.length;
        for(int i=0;i< lociCount;i++) {           
        	String chrIdwhole=MarcohaplotypePositions[i][0]; 
        	int refseqIndex = smseqDict.getSequenceIndex(chrIdwhole); 
        	int leftExtendFlankbp = Integer.valueOf(MarcohaplotypePositions[i][4]);
        	int rightExtendFlankbp = Integer.valueOf(MarcohaplotypePositions[i][5]);     	
            // BED start is 0-based, so +1 gives the 1-based start, while the BED end already
            // equals the 1-based inclusive end. Example: start 100, end 130, flanks 10 and 12 give
            // the region 91..142.
            int regionStatPos = Integer.parseInt(MarcohaplotypePositions[i][1]) + 1 - leftExtendFlankbp;    //注意bed文本定义是从零开始的半开半闭，因此起点要+1，终点不需要再+1    	            
            int regionEndPos = Integer.parseInt(MarcohaplotypePositions[i][2]) + rightExtendFlankbp;
            intervals[i] = new QueryInterval(refseqIndex, regionStatPos, regionEndPos);
        }
        // The query methods expect sorted, non-overlapping intervals; optimizeIntervals sorts and
        // merges them, so a read overlapping two nearby loci is returned once.
        QueryInterval[] optIntervals = QueryInterval.optimizeIntervals(intervals);

        //创建thrdct个线程用来读取samRecord
        int thrdctx = Integer.parseInt(thrdct);//创建thrdct个线程 
        // newFixedThreadPool queues tasks without bound, so records read faster than they are
        // processed accumulate in memory.
        ExecutorService pool = Executors.newFixedThreadPool(thrdctx);

        Thread t = new Thread("a");
        int count =0;
        int numberOfReads = 0;
        System.out.print("[Bam file check]\nCollecting total reads information began at");
    	timeCheck();
        // With "F" the read total is assumed to be 1000000, so the progress percentages are
        // relative to that number, not to the real count. Otherwise a full extra pass over the
        // same intervals counts the records.
        if (checkbamOrNot.equals("F")) {
        	numberOfReads = 1000000;
        	System.out.print("Skipped .bam file check.");
        } else {
        	SAMRecordIterator iterator4TotalNumber = samreader.query(optIntervals,false);
            numberOfReads = totalReadInBam(iterator4TotalNumber);
            System.out.print("Collecting total reads information completed at");
        }
        timeCheck();

        int progressPercent = 5;
        // The long cast keeps percent times reads from overflowing int. Example: 1000000 reads
        // gives checkpoints at 50000, 100000 and so on.
        int progressCheckCount = (int) (progressPercent * (long) numberOfReads/100);

        // contained=false returns every record that overlaps any interval, not only those lying
        // fully inside one.
        SAMRecordIterator iterator = samreader.query(optIntervals,false);
    
        System.out.print("\n[STR analysis]\nScanning alignment began at");
    	timeCheck();
        while (iterator.hasNext()) {
            try {
                SAMRecord samRecord = iterator.next();
                // The Thread is used only as a Runnable; the pool runs its run(), which delegates
                // to the OneSamRecord task.
                t = new Thread(new OneSamRecord(samRecord, out));
                pool.execute(t);
                count++;
                if (count % 20000 == 0) {
                    Thread.sleep(1);
                }
                //show progress
                if (count == progressCheckCount && progressPercent<=100) {
                    System.out.print( ".." + progressPercent + "%" );
                    progressPercent = progressPercent + 5;
                    progressCheckCount = (int) (progressPercent * (long) numberOfReads/100);
                }
            } catch (SAMFormatException e) {
                System.out.println(e.toString());
            }
        }
        System.out.print("\nScanning alignment completed at");
    	timeCheck();

        // shutdown followed by awaitTermination guarantees that every worker has finished updating
        // MHCounts before the reports read it, and that no worker still needs the writer used as a
        // lock.
        pool.shutdown();
        pool.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        out.close();
        iterator.close();
        samreader.close();

        //results
        BufferedWriter out2 = new BufferedWriter(new FileWriter(outputfile + "_Hap.raw.xls"));		//all alleles
        BufferedWriter out3 = new BufferedWriter(new FileWriter(outputfile + "_Hap.rept.xls"));    //alleles that passed basic QA/QC, 
        BufferedWriter out4 = new BufferedWriter(new FileWriter(outputfile + "_Hap.stat.xls"));  //total reads at each known loci

        System.out.println("\n[Generating report]");
    	timeCheck();
    	
        out3.write("#Report is generated by Genomic Marker/DNA identification Allele Genotyper/Phaser/Tool for (AnySeqs Phaser) (GDIP) v1.0.\n");
        out3.write("#\"Haploptype length\" is the length of \"Haplotype Sequence\" excluding the based in low case\n");

        //report header
        out3.write("#Marker_Name\tSupported_read_count\tRead_ratio\tSample_hap_length\tRef_hap_length\tSample_allele\tRef_allele\tSample_haplotype\n");
        System.out.println("Table 1 \tThe number of supported reads at each marker locus\n#Marker_name\tTotal_count_of_reads");
        out4.write("\nTable 1\tThe number of supported reads at each marker locus\n#Marker_name\tTotal_count_of_reads\n");

        // These thresholds are parsed only here, so a non-numeric argument fails after the whole
        // scan.
        int count_min = Integer.parseInt(min_cov);
        Double freq_min = Double.parseDouble(minratio);

        //all stutter peaks
        out2.write("#Marker\tCount\tHaplotype_length\tHaplotype_sequence\n");

        //for each marker
        for (String markername : MHCounts.rowKeySet()) {
            // The total includes sequences seen only once; they are skipped from the output below
            // but still count in every frequency's denominator.
            int seqcountsum = 0;
            for (int seqcount : MHCounts.row(markername).values()) {
                seqcountsum += seqcount;
            }
            out4.write(markername + "\t" + seqcountsum);
            out4.newLine();

            //Sort stutters at each microhaplotype
            Map<String, Integer> rawonerow = MHCounts.row(markername);

            LinkedHashMap<String, Integer> onerow = new LinkedHashMap<String, Integer>();

            // Sorting by descending count means the two-allele cap keeps the two best-supported
            // sequences; the order among equal counts follows the table's row order.
            rawonerow.entrySet()
                     .stream()
                     .sorted(Map.Entry.comparingByValue(Comparator.reverseOrder()))
                     .forEachOrdered(x -> onerow.put(x.getKey(), x.getValue()));
            int outputAlleleCount =0;
            
            for (String hap : onerow.keySet()) {
                int counts = onerow.get(hap);

                // Sequences supported by a single read are left out of every output file.
                if (counts == 1) {
                    continue;
                }
                int rawHapLen = hap.length();
                out2.write(markername + "\t" +
                        counts + "\t" +
                        rawHapLen + "\t" +
                        hap);
                out2.newLine();

                //给定阈值，低于该丰度的峰不考虑纳入结果中.  
                Double allelfreq = Double.valueOf(counts) / Double.valueOf(seqcountsum);
                
                //different threshold for STR Loci
                double MKspecStutCutoff = MHmarkerStutter.get(markername);
                Double hapFreqMin = freq_min;
                if (MKspecStutCutoff>0) {
                	hapFreqMin = MKspecStutCutoff;
                }
                
                // The frequency test is strict but the count test is not. Example: with a cutoff
                // of 0.05, 5 of 100 reads gives exactly 0.05 and is dropped, whatever min_cov is.
                if (allelfreq > hapFreqMin && counts >= count_min) {
                    int haplen = hap.length();
                    // Example: a 54-base sequence, offset 0 and unit 4 gives the allele "13.2"; 52
                    // bases gives "13".
                    haplen = haplen - MHoffset2.get(markername);

                    String stralleles = "";                    
                    ForensicAllele FA=new ForensicAllele();
                    stralleles =FA.forensicAlleleCalculator(haplen, MHbaselen2, markername);
                    
                    String refallelesize = Refallele.get(markername);
                    // Each marker is visited once, so with sourceType 1 both this counter and
                    // outputAlleleCount stop a third passing sequence. Lociallele is left at 2 and
                    // the sequence is not written.
                    if (Lociallele.containsKey(markername)) {
                        int lacount = Lociallele.get(markername) + 1;

                        if (sourceType == 1 && lacount>2)  //short read data suppress the 3rd and later alleles
                            continue;
                        Lociallele.put(markername, lacount);
                    } else {
                        Lociallele.put(markername, 1);
                    }
                    
                    outputAlleleCount++;
                    if (sourceType == 1 && outputAlleleCount>2)  //short read data suppress the 3rd and later alleles
                        continue;
                    
                    int haplenAtRef = RefStrLen.get(markername);

                    // The fields follow the report header: read count, frequency, adjusted length,
                    // reference length, named allele, reference allele, sequence.
                    out3.write(markername + "\t" +
                            counts + "\t" +
                            allelfreq + "\t" +
                            haplen + "\t" + //Haplotype_length
                            haplenAtRef + "\t" + 
                            stralleles + "\t" +
                            refallelesize + "\t" +
                            hap);
                    out3.newLine();
                }
            }
        }

        //statistical summary
        System.out.println("Table 2\t Marker locus and assoicated STR alleles passed the quality control\n#Marker_loci\tNumbers_of_alleles");
        out4.write("\nTable 2\tMarker locus and STR alleles passed quality the control\n#Marker_loci\tNumbers_of_alleles\n");

        int sumOfMarkerReported =0;
        int sumOfAlleleNumber=0;
        // Holds only markers that reported at least one allele; HashMap iteration leaves Table 2
        // in no fixed order.
        for (String mkx : Lociallele.keySet()) {
            sumOfMarkerReported++;
            sumOfAlleleNumber=sumOfAlleleNumber+Lociallele.get(mkx);        	
            out4.write(mkx + "\t" + Lociallele.get(mkx) + "\n");
        }
        System.out.println("Total alleles\t"+sumOfAlleleNumber);
        out4.write("#Total alleles\t"+sumOfAlleleNumber+"\n");

        System.out.println("Total loci\t"+sumOfMarkerReported);
        out4.write("#Total loci\t"+sumOfMarkerReported+"\n");
        timeCheck();
        System.out.print("Done\n");

        out2.flush();
        out2.close();
        out3.flush();
        out3.close();
        out4.flush();
        out4.close();
    }

    /**
     * Stores column 8 per marker after trimming and removing inner spaces; motifValidate reads
     * this map.
     */
    public void markerBasicMotif() {
        for (int i = 0; i < MarcohaplotypePositions.length; i++) {
            String markername = MarcohaplotypePositions[i][3];
            String markerMotif = MarcohaplotypePositions[i][8];
            markerMotif = markerMotif.strip().replaceAll(" ", "");
            MHmarkerBasicMotif.put(markername, markerMotif);
        }
    }

    /**
     * Prints the current time followed by a newline, which also ends the preceding print calls.
     */
    public void timeCheck() {
    	Timestamp instant= Timestamp.from(Instant.now());
    	System.out.println("\ttime: "+instant);
    }
    
    public void Mkxlen2() {
        //记录STR的basic unit lenght
        for (int i = 0; i < MarcohaplotypePositions.length; i++) {
            String markername = MarcohaplotypePositions[i][3];
            int basicunitlen = Integer.parseInt(MarcohaplotypePositions[i][6]);

            MHbaselen2.put(markername, basicunitlen);
        }
    }

    /**
     * Columns 4 and 5 must parse as integers, but only column 10 is stored.
     */
    public void MHoffset2() {
        //record the inner offset at each STR
        for (int i = 0; i < MarcohaplotypePositions.length; i++) {
            String markername = MarcohaplotypePositions[i][3];
            int leftoffset = Integer.parseInt(MarcohaplotypePositions[i][4]);
            int rightoffset = Integer.parseInt(MarcohaplotypePositions[i][5]);
            int innerOffset = Integer.parseInt(MarcohaplotypePositions[i][10]);

            MHoffset2.put(markername, innerOffset);
        }
    }

    public void Refallele() {
        //record Reference alleles
        for (int i = 0; i < MarcohaplotypePositions.length; i++) {
            String markername = MarcohaplotypePositions[i][3];
            String refallelesize = MarcohaplotypePositions[i][9];
            Refallele.put(markername, refallelesize);
        }
    }

    /**
     * Example: BED start 100 and end 130 store 30.
     */
    public void RefStrLen() {
        //record Reference strlen
        for (int i = 0; i < MarcohaplotypePositions.length; i++) {
            String markername = MarcohaplotypePositions[i][3];
            int refStrLen = Integer.parseInt(MarcohaplotypePositions[i][2]) - Integer.parseInt(MarcohaplotypePositions[i][1]);
            RefStrLen.put(markername, refStrLen);
        }
    }
    
    
    /**
     * A non-numeric column 11 throws NumberFormatException while the loci are loading.
     */
    private void MHmarkerStutterThreshold() {
        for (int i = 0; i < MarcohaplotypePositions.length; i++) {
            String markername = MarcohaplotypePositions[i][3];
            double stutterThreshold = Double.valueOf(MarcohaplotypePositions[i][11]);
            MHmarkerStutter.put(markername, stutterThreshold);
        }   	
    }
    
    /**
     * Task for one record: it finds the first locus on the same contig (names compared ignoring
     * case) whose flanked region lies strictly inside the alignment, cuts and trims that stretch
     * of the read, and counts it. It returns after the first count, so a read adds to at most one
     * marker.
     */
    private static class OneSamRecord implements Runnable {
        private SAMRecord samRecord;
        private BufferedWriter out;

        public OneSamRecord(SAMRecord record, BufferedWriter o) {
            samRecord = record;
            out = o;
        }

        @Override
        public void run() {
            String refname = samRecord.getReferenceName();	 
            for (int i = 0; i < MarcohaplotypePositions.length; i++) {
                if (MarcohaplotypePositions[i][0].equalsIgnoreCase(refname)) {
                	String markername = MarcohaplotypePositions[i][3];
                    
                	// Gives the same 1-based inclusive flanked region as the query intervals.
                	int MHstart = Integer.parseInt(MarcohaplotypePositions[i][1]) + 1; 
                    int MHend = Integer.parseInt(MarcohaplotypePositions[i][2]);
           
                    int MHbaselen = Integer.parseInt(MarcohaplotypePositions[i][6]);	//from bed file directly
                    int MHleftoffset = Integer.parseInt(MarcohaplotypePositions[i][4]);
                    int MHendrightoffset = Integer.parseInt(MarcohaplotypePositions[i][5]);
                    MHstart = MHstart - MHleftoffset;
                    MHend = MHend + MHendrightoffset; //BED文件要求右边界比真实边界小1，因此这里不用减1
                    
                    //要求比对到PCRprimer上
                    int alignstart = samRecord.getAlignmentStart();	//starts from 1
                    int alignend = samRecord.getAlignmentEnd();

                    // Only a diagnostic print; processing of the locus continues.
                    if (MHstart > MHend)
                        System.out.print(MHstart + ":" + MHend + ";");
                                        
                    // Strict inequalities keep at least one aligned reference base on each side of
                    // the region, so the neighbour lookups at start-1 and end+1 in
                    // readIndelAtPreNextRef stay inside the alignment.
                    if (MHstart > alignstart && MHend < alignend) { //目标区段被包含于比对区段内
                        // The lock on the shared writer serialises every MHCounts update, since
                        // HashBasedTable is not thread-safe.
                        synchronized (out) {
                            String dnaread = samRecord.getReadString();

                            //start boundary; shifted when an indel sits next to it
                            int startReadPos = samRecord.getReadPositionAtReferencePosition(MHstart);                            
                            int check_pos = MHstart;
                            String indelexists = "No";
                            if (readIndelAtPreNextRef (samRecord, check_pos)==true) {
                            	indelexists = "yes";
                            	// One past the read base at the preceding reference position, or
                            	// past the last read base before it when that position is deleted.
                            	// Bases inserted just before the boundary are kept, and a deleted
                            	// boundary base moves on to the next read base.
                            	startReadPos = samRecord.getReadPositionAtReferencePosition(check_pos-1, true)+1;
                            }                            

                            //end boundary; shifted when an indel sits next to it
                            int endReadPos = samRecord.getReadPositionAtReferencePosition(MHend);
                            check_pos = MHend;
                            indelexists = "No";
                            if (readIndelAtPreNextRef (samRecord, check_pos)==true) {
                            	indelexists = "yes";
                            	// Takes the last read base before reference base end+1, so bases
                            	// inserted right after the end boundary are kept.
                            	endReadPos = samRecord.getReadPositionAtReferencePosition(check_pos+1)-1;
                            }
                                                        
                            // Both read positions are 1-based and inclusive. Example: positions 11
                            // and 60 give substring(10, 60), 50 bases.
                            String mh = dnaread.substring(startReadPos - 1, endReadPos);
                        
                            //get flanking sequence of mh. Left is F; Right is R
                            String MHleftFlankSequence = mh.substring(0, MHleftoffset); //not used here
                            int mhlen = mh.length();
                            // Example: an 80-base stretch with flanks 10 and 12 gives newrpos 68
                            // and a 58-base core.
                            int newrpos = mhlen - MHendrightoffset;
                            String MHRightFlankSequence = mh.substring(newrpos, mhlen); //not used here
                            
                            //get STR Sequence
                            mh = mh.substring(MHleftoffset, newrpos);
                                                        
                            // Sequences are counted exactly per marker, so a single base
                            // difference makes a separate entry.
                            if (MHCounts.contains(markername, mh)) {   //count each haplotype sequence per marker with a HashBasedTable
                                int count = MHCounts.get(markername, mh) + 1;
                                MHCounts.put(markername, mh, count);
                            } else {
                                MHCounts.put(markername, mh, 1);
                            }
                            return;                          
                        }
                    }
                }	//if
            }	//for

        }           
        
    }
    
    /**
     * Returns the non-empty fields in their original order; count tracks how many empties have
     * been skipped, giving each field's new index. Example: ["a","","b"] becomes ["a","b"].
     */
    public static String[] clearSplits(String[] splits) {
        //drop empty fields
        int count = 0;
        for (int i = 0; i < splits.length; i++) {
            if (splits[i].equalsIgnoreCase(""))
                count++;
        }

        String[] newsplits = new String[splits.length - count];
        count = 0;
        for (int i = 0; i < splits.length; i++) {
            if (!splits[i].equalsIgnoreCase("")) {
                newsplits[i - count] = splits[i];
            } else {
                count++;
            }
        }
        return newsplits;
    }   
    
    /**
     * Compares the read positions of the reference bases on either side of the checked position.
     * Example: 20 and 22 differ by 2, one read base, and give false. 20 and 25 mean inserted bases
     * beside it and give true. 20 and 21 mean the base itself is deleted and give true. A
     * difference of zero or less gives false. The asserts run only when the JVM enables
     * assertions.
     */
    public static boolean readIndelAtPreNextRef (SAMRecord samRecord, int check_PosAtRef) {
    	int ReadPosPre = samRecord.getReadPositionAtReferencePosition(check_PosAtRef-1);
    	assert (ReadPosPre != 0);
    	int ReadPosAfter = samRecord.getReadPositionAtReferencePosition(check_PosAtRef+1);
    	assert (ReadPosAfter != 0);
    	int ReadPosDifference = ReadPosAfter - ReadPosPre;
    	
    	boolean indelDecision =false;
    	
    	if (ReadPosDifference>2) {
    		ReadPosDifference = ReadPosDifference-2;
    		indelDecision =true;
    	} else if (ReadPosDifference == 1) {
    		indelDecision= true;
    	} else if (ReadPosDifference == 2) {
    		indelDecision= false;
    	}	
    	return indelDecision;
    }
    
    
    /**
     * Counts the records the query returns, which are those overlapping the intervals, not every
     * record in the file. The iterator is closed so the same reader can open the next query.
     */
    public static int totalReadInBam(SAMRecordIterator iterator4TotalNumber) {
        //Get Total read number in bam file
        int numberOfReads = 0;
        while (iterator4TotalNumber.hasNext()) {
            iterator4TotalNumber.next();
            numberOfReads++;
        }
        iterator4TotalNumber.close();
     	System.out.println("Total raw reads in input file:\t"+numberOfReads);
     	return numberOfReads;
    }
    
    /**
     * True when the haplotype contains the marker's column-8 motif as a substring; it prints a
     * line on every call. A marker missing from the map makes contains throw NullPointerException.
     */
    public static Boolean motifValidate(String makername, String haptypeSeq) {
    	System.out.println("Check and validate the presence of basic motif in haplotype sequence at target regions");
    	boolean pass = false;
    	
    	String targetmotifs = MHmarkerBasicMotif.get(makername);
    	
    	if (haptypeSeq.contains(targetmotifs)) {
    		pass = true;
    		System.out.println(pass);
    	}
    	return pass;
    }    

}

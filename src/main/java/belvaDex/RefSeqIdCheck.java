/*
 * Lists the reference sequence names of a BAM or SAM file: it opens the file with htsjdk, takes
 * the sequence dictionary from its header, and writes a comment header line followed by one name
 * per line to the output file.
 */
package belvaDex;

import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMSequenceDictionary;
import htsjdk.samtools.SAMSequenceRecord;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class RefSeqIdCheck {

	public static void main(String[] args) throws Exception {

		String bamfile = args.length==0?"C:\\STRtest\\testData\\HG002.GRCh38.300x.loc.bam": args[0];
		String outputfile= args.length==0?"C:\\STRtest\\testData\\test.chrID.txt": args[1];
		BufferedWriter out = new BufferedWriter(new FileWriter(outputfile));
		SamReader samreader = SamReaderFactory.makeDefault().open(new File(bamfile));
		SAMFileHeader smfheader = samreader.getFileHeader();
		SAMSequenceDictionary smseqDict = smfheader.getSequenceDictionary();
		
		out.write("#reference/chr name\n");
		RefSeqIdMiner(smseqDict, out);
		out.close();
		System.out.println("Reference/chr name saved in file:\t"+outputfile);

		System.exit(0);
	}

	
	/**
	 * Writes names in dictionary order, which is the order of reference indices in the header. The
	 * caller owns the writer and must close it afterwards.
	 */
	private static void RefSeqIdMiner( SAMSequenceDictionary seqDict,BufferedWriter out) throws IOException{
		String[] refSeqNames = new String[seqDict.size()];
		
		int refRecordIndex = 0;
		for (SAMSequenceRecord sequenceRecord: seqDict.getSequences()) {
			String refseqName = sequenceRecord.getSequenceName();
			refSeqNames[refRecordIndex++] = refseqName;
			out.write(refseqName+"\n");
		}
	}
	
	

}

/*
 * Writes a coordinate-sorted copy of a BAM file, then builds a .bai index for that copy. The input
 * must be BAM. Sorting is done by the htsjdk writer, and indexing reads the sorted copy back, so
 * the sort must complete before indexing starts.
 */
package belvaDex;

import htsjdk.samtools.BAMIndexer;
import htsjdk.samtools.SAMException;
import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMFileWriter;
import htsjdk.samtools.SAMFileWriterFactory;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.util.CloserUtil;
import htsjdk.samtools.util.IOUtil;
import htsjdk.samtools.util.Log;
import htsjdk.samtools.util.ProgressLogger;

import java.io.File;

public class bamAlignSortIndex {
	 
	public static void main(String[] args) throws Exception{
		String inbam = args.length==0?"C:\\STRtest\\TestData\\HG002.GRCh38.300x.loc.bam":args[0];

		File bamFile = new File(inbam);
		// The output name drops .bam and adds .sort.bam, so sample.bam becomes sample.sort.bam.
		// Every .bam occurrence in the path is removed, not only the suffix.
		File sortedBam = new File(inbam.replace(".bam", "")+".sort.bam");
		// The index path appends .bai to the sorted file's name, giving sample.sort.bam.bai.
		final File baiFile = new File(sortedBam
                + ".bai");

		int sortexit = sortBam(bamFile, sortedBam) ;
		if(sortexit==0) {
			System.out.println("Sorting completed");
		}
		
   	    int indexexit = indexBam(sortedBam,baiFile);
   	    if(indexexit==0) {
			System.out.println("indexing completed");

		}
   	    
	}
	//sort bam file
    public static int sortBam(File bamFile, File sortedBam) {
        /* Check bam file is readable, writable and samReader can open it */
		IOUtil.assertFileIsReadable(bamFile);
        IOUtil.assertFileIsWritable(sortedBam);
		SamReader samReader = SamReaderFactory.makeDefault().enable(SamReaderFactory.Option.INCLUDE_SOURCE_IN_RECORDS)
						.open(bamFile);
		// Rejects SAM or CRAM input before any writing starts.
		boolean isNotBamFormatCheck = (samReader.type() != SamReader.Type.BAM_TYPE);
		boolean IsRightSortFormat = ( samReader.getFileHeader().getSortOrder() .equals(SAMFileHeader.SortOrder.coordinate));
	    if (isNotBamFormatCheck) {
	    	CloserUtil.close(samReader);
	    	throw new SAMException("Input file must be bam file");
	    }
	    if (!isNotBamFormatCheck) {
        	
        	/* Actually sorting part == */
            samReader.getFileHeader().setSortOrder(SAMFileHeader.SortOrder.valueOf("coordinate"));
            final SAMFileWriter writer = (new SAMFileWriterFactory().makeBAMWriter(samReader.getFileHeader(), false, sortedBam));
            final ProgressLogger progress = new ProgressLogger(Log.getInstance(
                    bamAlignSortIndex.class), 1000, "Read");
            
            writer.setProgressLogger(new ProgressLogger(Log.getInstance(
                    bamAlignSortIndex.class), 1000, "Wrote", "records from a sorting collection"));

            // Records are added in input order, and progress is logged every 1000 records read.
            for (SAMRecord r : samReader) {
                writer.addAlignment(r);
                progress.record(r);
            }
            
            /* Close writer and bam files */
            CloserUtil.close(samReader);
            CloserUtil.close(sortedBam);
            writer.close();
            return 0;
		}else {
		 return 1;
		}
        
    }

    //index bam
    public static int indexBam(File sortedBam, File baiFile){
  		IOUtil.assertFileIsReadable(sortedBam);
        IOUtil.assertFileIsWritable(baiFile);
        final SamReader samReader = SamReaderFactory.makeDefault().enable(SamReaderFactory.Option.INCLUDE_SOURCE_IN_RECORDS)
				.open(sortedBam);
        
        
        // htsjdk builds the index from a coordinate-sorted BAM, which is why this runs on the
        // sorted output.
        BAMIndexer.createIndex(samReader, baiFile);
        
        CloserUtil.close(samReader);
        return 0;
    }

}

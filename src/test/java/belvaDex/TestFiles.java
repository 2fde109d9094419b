/*
 * Helpers the tests use to build their own inputs: a header from a sequence dictionary, aligned
 * records, BAM files written with htsjdk, and a way to run a program's main in a separate JVM and
 * get back its exit code.
 */
package belvaDex;

import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMFileWriter;
import htsjdk.samtools.SAMFileWriterFactory;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMSequenceDictionary;
import htsjdk.samtools.SAMSequenceRecord;

import java.io.File;
import java.nio.file.Paths;

/** Test input made by the tests themselves, and child JVMs for the programs' mains. */
class TestFiles {

    static SAMFileHeader header(SAMFileHeader.SortOrder order, String... names) {
        SAMSequenceDictionary dict = new SAMSequenceDictionary();
        for (String name : names) {
            // Every sequence is 1000 bases long, so test reads must lie within it.
            dict.addSequence(new SAMSequenceRecord(name, 1000));
        }
        SAMFileHeader header = new SAMFileHeader(dict);
        header.setSortOrder(order);
        return header;
    }

    static SAMRecord read(SAMFileHeader header, String name, String chr, int start, String cigar, String bases) {
        SAMRecord r = new SAMRecord(header);
        r.setReadName(name);
        r.setReferenceName(chr);
        r.setAlignmentStart(start);
        // Only name, place, mapping quality, CIGAR and bases are set; base qualities are left
        // unset.
        r.setMappingQuality(60);
        r.setCigarString(cigar);
        r.setReadString(bases);
        return r;
    }

    /** Writes the records in the given order; a coordinate-sorted header also gets a .bai index. */
    static File writeBam(File bam, SAMFileHeader header, SAMRecord... records) {
        boolean sorted = header.getSortOrder() == SAMFileHeader.SortOrder.coordinate;
        // With presorted false, htsjdk orders records by the header's sort order itself, so an
        // unsorted header keeps the given order.
        SAMFileWriter writer = new SAMFileWriterFactory().setCreateIndex(sorted).makeBAMWriter(header, false, bam);
        for (SAMRecord r : records) {
            writer.addAlignment(r);
        }
        // Closing finishes the file and, for a sorted header, writes the index.
        writer.close();
        return bam;
    }

    /** Runs a program's main in its own JVM, for mains that call System.exit or keep static state. */
    static int runMain(Class<?> program, String... args) throws Exception {
        String[] command = new String[4 + args.length];
        command[0] = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = program.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        // The child uses this JVM's java binary and class path and shares its console. The call
        // blocks until the child exits and returns its status.
        return new ProcessBuilder(command).inheritIO().start().waitFor();
    }
}

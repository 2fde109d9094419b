/*
 * Builds a locus table and a small indexed BAM in a temporary folder, then runs ExtractReadInBAM
 * over them twice with argument sets that differ only in their last two values. One run goes to a
 * child JVM, and the other runs in this JVM with its console captured, because the program's
 * per-marker tables are static. The test reads the rept, raw and stat tables each run writes,
 * picking rows by marker with rows. It ends with motifValidate, which relies on the in-process run
 * having loaded the table.
 */
package belvaDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtractReadInBAMTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // M1: chr1 BED 100-143, flanks 5/5, so a read from 91 to 160 spans it with room on both sides.
    static final String M1_LEFT = "TTCAGCCTGA";
    /**
     * Left flank, allele and right flank add up to 10 + 43 + 17 = 70 bases, so an A read is a
     * plain 70M from 91 to 160.
     */
    static final String M1_RIGHT = "GGCTAACCTTGATCCAG";
    static final String A = "GATA".repeat(10) + "GAT";           // 43 bases: 10.3
    static final String B = "GATA".repeat(9) + "GAT";            // 39 bases, a 4-base deletion: 9.3
    static final String C = "GATA".repeat(10) + "GAC";           // 43 bases, a third sequence
    static final String D = "GATA".repeat(9) + "GACAGAT";        // seen in one read only
    // M2: chr2 BED 300-344, flanks 5/5, inner offset 4: 44 bases give allele 10.
    static final String M2_LEFT = "AGGTCCATGCA";
    static final String M2_RIGHT = "CTGAACGTTAC";
    static final String E = "CCTT" + "TCTA".repeat(10);
    static final String F = "CCTT" + "TCTA".repeat(9) + "TCTG";  // 2 of 5 reads, under M2's own cutoff 0.5

    private String prepare() throws IOException {
        File table = tmp.newFile("loci.txt");
        // M2's line has an empty field before its motif, which the reader drops.
        Files.writeString(table.toPath(),
                "#chr\tstart\tend\tname\tlflank\trflank\tunit\tx\tmotif\tref\toffset\tcutoff\n"
                + "chr1\t100\t143\tM1\t5\t5\t4\t.\tGATA\t10.3\t0\t0\n"
                + "chr2\t300\t344\tM2\t5\t5\t4\t.\t\tTCTA\t10\t4\t0.5\n");
        SAMFileHeader header = TestFiles.header(SAMFileHeader.SortOrder.coordinate, "chr1", "chr2");
        List<SAMRecord> reads = new ArrayList<SAMRecord>();
        // B reads have 10 + 39 + 17 = 66 bases. The 4D after 30 bases puts the deletion inside the
        // repeat and keeps the reference span at 70, so they also end at 160.
        String[][] m1 = {{A, "70M"}, {A, "70M"}, {A, "70M"}, {B, "30M4D36M"}, {B, "30M4D36M"},
                {B, "30M4D36M"}, {C, "70M"}, {C, "70M"}, {D, "70M"}};
        for (String[] r : m1) {
            reads.add(TestFiles.read(header, "m1_" + reads.size(), "chr1", 91, r[1], M1_LEFT + r[0] + M1_RIGHT));
        }
        // The fourth A read lacks the base just before the flanked start (95). The next read
        // lacks 98..146, too little is left for the flanks, and its worker throws.
        reads.add(TestFiles.read(header, "m1_del95", "chr1", 91, "4M1D65M", "TTCA" + M1_LEFT.substring(5) + A + M1_RIGHT));
        reads.add(TestFiles.read(header, "m1_del98", "chr1", 91, "7M49D14M", M1_LEFT.substring(0, 7) + M1_RIGHT.substring(3)));
        for (String str : new String[] {E, E, E, F, F}) {
            reads.add(TestFiles.read(header, "m2_" + reads.size(), "chr2", 290, "66M", M2_LEFT + str + M2_RIGHT));
        }
        File bam = TestFiles.writeBam(new File(tmp.getRoot(), "in.bam"), header, reads.toArray(new SAMRecord[0]));
        return bam.getPath();
    }

    private static List<String> rows(String file, String marker) throws IOException {
        // Matching the marker plus a tab keeps names that share a prefix apart, and the file's
        // line order is kept.
        return Files.readAllLines(new File(file).toPath()).stream()
                .filter(l -> l.startsWith(marker + "\t")).collect(Collectors.toList());
    }

    @Test
    public void callsAllelesAndWritesTheThreeTables() throws Exception {
        String bam = prepare();
        String table = new File(tmp.getRoot(), "loci.txt").getPath();
        String longReads = new File(tmp.getRoot(), "long").getPath();
        String shortReads = new File(tmp.getRoot(), "short").getPath();

        // The per-marker tables are static: the short-read run gets its own JVM.
        assertEquals(0, TestFiles.runMain(ExtractReadInBAM.class, table, bam, shortReads, "2", "2", "0.1", "1", "F"));
        // Both streams are swapped and then restored in finally, so a throw from main cannot leave
        // later tests printing into these buffers.
        PrintStream console = System.out, errors = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream(), failed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(failed, true));
        try {
            ExtractReadInBAM.main(new String[] {table, bam, longReads, "2", "2", "0.1", "0", "T"});
        } finally {
            System.setOut(console);
            System.setErr(errors);
        }
        // The worker's failure is reported, not dropped.
        assertTrue(failed.toString().contains("StringIndexOutOfBoundsException"));
        // The result files it names are the ones written.
        for (String name : new String[] {"raw", "rept", "stat"}) {
            assertTrue(printed.toString().contains(": " + longReads + "_Hap." + name + ".xls\n"));
        }

        // M1 has ten counted reads (three plain A, the del95 read, three B, two C and one D),
        // giving 4/10, 3/10 and 2/10. The fifth column matches the table's end minus start, 143 -
        // 100 = 43.
        String a = "M1\t4\t0.4\t43\t43\t10.3\t10.3\t" + A;
        String b = "M1\t3\t0.3\t39\t43\t9.3\t10.3\t" + B;
        String c = "M1\t2\t0.2\t43\t43\t10.3\t10.3\t" + C;
        // E has 3 of M2's 5 reads, so 0.6. Its length column is 40: the 44 bases less the offset
        // of 4.
        String e = "M2\t3\t0.6\t40\t44\t10\t10\t" + E;
        assertEquals(List.of(a, b, c), rows(longReads + "_Hap.rept.xls", "M1"));
        assertEquals(List.of(e), rows(longReads + "_Hap.rept.xls", "M2"));
        // The short-read run keeps only A and B for M1 and drops C at 0.2.
        assertEquals(List.of(a, b), rows(shortReads + "_Hap.rept.xls", "M1"));

        // D, seen in one read, is in neither long-run table, while F with two reads stays in raw
        // even though M2's cutoff keeps it out of rept.
        assertEquals(List.of("M1\t4\t43\t" + A, "M1\t3\t39\t" + B, "M1\t2\t43\t" + C),
                rows(longReads + "_Hap.raw.xls", "M1"));
        assertEquals(List.of("M2\t3\t44\t" + E, "M2\t2\t44\t" + F), rows(longReads + "_Hap.raw.xls", "M2"));

        List<String> stat = Files.readAllLines(new File(longReads + "_Hap.stat.xls").toPath());
        // containsAll ignores order and other lines. 10 and 5 match the reads per marker, 3 and 1
        // match the rept rows per marker, and there are four alleles over two loci in all.
        assertTrue(stat.containsAll(List.of("M1\t10", "M2\t5", "M1\t3", "M2\t1", "#Total alleles\t4", "#Total loci\t2")));
        List<String> shortStat = Files.readAllLines(new File(shortReads + "_Hap.stat.xls").toPath());
        assertTrue(shortStat.containsAll(List.of("M1\t2", "#Total alleles\t3")));

        // The locus table read above gives each marker its motif.
        assertTrue(ExtractReadInBAM.motifValidate("M1", A));
        assertTrue(ExtractReadInBAM.motifValidate("M2", E));
        assertFalse(ExtractReadInBAM.motifValidate("M2", A));
    }
}

/*
 * Writes a one-marker config and five FASTQ reads, runs STRCallerLongReadMT_Fastq in this JVM with
 * 2 as its first argument, and checks two outputs: the per-read hits file and the allele counts
 * written to the same name with AllelesOnly.txt appended.
 */
package belvaDex;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class STRCallerLongReadMT_FastqTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String FORWARD = "ACGTTGCAAC";
    static final String BACKWARD = "TTGACCAGTC";

    private static String fastq(String name, String seq) {
        // Every base gets quality I, so the quality line is as long as the sequence.
        return "@" + name + "\n" + seq + "\n+\n" + "I".repeat(seq.length()) + "\n";
    }

    @Test
    public void findsAnchoredRepeatsAndCountsAlleles() throws Exception {
        File config = tmp.newFile("markers.config");
        Files.writeString(config.toPath(), "name\tchr\tforward\tbackward\tmotif\tperiod\toffset\tmax\n"
                + "D1\tchr1\t" + FORWARD + "\t" + BACKWARD + "\tGATA\t4\t0\t40\n");
        File reads = tmp.newFile("reads.fastq");
        Files.writeString(reads.toPath(),
                fastq("r1", "CCCCC" + FORWARD + "GATA".repeat(5) + BACKWARD + "CCCCC")
                + fastq("r2", "GG" + FORWARD + "GATA".repeat(5) + BACKWARD)
                + fastq("r3", FORWARD + "GATA".repeat(6) + BACKWARD + "CC")
                + fastq("oneMismatch", "CCCCC" + "ACGTAGCAAC" + "GATA".repeat(5) + BACKWARD + "CCCCC")
                + fastq("twoMismatches", "CCCCC" + "ACGTAGCATC" + "GATA".repeat(5) + BACKWARD + "CCCCC"));
        String out = new File(tmp.getRoot(), "hits.txt").getPath();

        STRCallerLongReadMT_Fastq.main(new String[] {"2", config.getPath(), reads.getPath(), out});

        List<String> hits = Files.readAllLines(new File(out).toPath());
        // There are four hits: the forward anchor with one changed base is still found, the one
        // with two is not. r2 and r3 show that anchors at the very ends of a read still count.
        assertEquals(4, hits.size());
        assertEquals(1, hits.stream().filter(l -> l.startsWith("Contigname:oneMismatch\tD1\tAllele\t5\t35\t5.0\t1\t0")).count());
        // The lines are sorted because their order is not fixed: r1, r2 and oneMismatch carry five
        // GATA, r3 carries six.
        assertEquals(List.of("Marker: D1\tAllele: 5.0\tCounts: 3", "Marker: D1\tAllele: 6.0\tCounts: 1"),
                Files.readAllLines(new File(out + "AllelesOnly.txt").toPath()).stream().sorted().toList());
    }
}

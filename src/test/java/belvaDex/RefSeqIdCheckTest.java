/*
 * Writes a BAM with no records whose header lists chr2, chr10 and chrM, runs RefSeqIdCheck in a
 * child JVM, and expects one header line followed by those names.
 */
package belvaDex;

import static org.junit.Assert.assertEquals;

import htsjdk.samtools.SAMFileHeader;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RefSeqIdCheckTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsHeaderSequenceNamesInDictionaryOrder() throws Exception {
        SAMFileHeader header = TestFiles.header(SAMFileHeader.SortOrder.unsorted, "chr2", "chr10", "chrM");
        File bam = TestFiles.writeBam(new File(tmp.getRoot(), "in.bam"), header);
        File out = new File(tmp.getRoot(), "names.txt");

        // main ends in System.exit(0), so it runs in a child JVM.
        assertEquals(0, TestFiles.runMain(RefSeqIdCheck.class, bam.getPath(), out.getPath()));

        // chr10 coming after chr2 shows the names follow the header's dictionary, not text order.
        assertEquals(List.of("#reference/chr name", "chr2", "chr10", "chrM"), Files.readAllLines(out.toPath()));
    }
}

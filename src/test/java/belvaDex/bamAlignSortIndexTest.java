/*
 * Checks bamAlignSortIndex on two inputs. From an unsorted BAM it should leave a sorted copy and a
 * .bai index, both named after the input and placed beside it. A SAM text file should be rejected
 * with a SAMException.
 */
package belvaDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import htsjdk.samtools.SAMException;
import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMRecordIterator;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class bamAlignSortIndexTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unsortedBamGivesSortedIndexedCopy() throws Exception {
        SAMFileHeader header = TestFiles.header(SAMFileHeader.SortOrder.unsorted, "chr1", "chr2");
        // Records are written as c, b, a, the reverse of their coordinate order.
        File bam = TestFiles.writeBam(new File(tmp.getRoot(), "sample.bam"), header,
                TestFiles.read(header, "c", "chr2", 50, "4M", "ACGT"),
                TestFiles.read(header, "b", "chr1", 300, "4M", "ACGT"),
                TestFiles.read(header, "a", "chr1", 20, "4M", "ACGT"));

        bamAlignSortIndex.main(new String[] {bam.getPath()});

        File sorted = new File(tmp.getRoot(), "sample.sort.bam");
        assertTrue(new File(tmp.getRoot(), "sample.sort.bam.bai").isFile());
        try (SamReader reader = SamReaderFactory.makeDefault().open(sorted)) {
            List<String> names = new ArrayList<String>();
            try (SAMRecordIterator all = reader.iterator()) {
                all.forEachRemaining(r -> names.add(r.getReadName()));
            }
            // Sorted by reference, then start: chr1:20, chr1:300, chr2:50.
            assertEquals(List.of("a", "b", "c"), names);
            assertTrue(reader.hasIndex());
            // Only b, covering 300 to 303, overlaps chr1 250 to 400; a ends at 23.
            try (SAMRecordIterator it = reader.queryOverlapping("chr1", 250, 400)) {
                assertEquals("b", it.next().getReadName());
                assertFalse(it.hasNext());
            }
        }
    }

    @Test
    public void samTextInputIsRefused() throws Exception {
        File sam = tmp.newFile("sample.sam");
        // A valid one-record SAM, so the refusal comes from its format, not from a parse error.
        Files.writeString(sam.toPath(), "@SQ\tSN:chr1\tLN:1000\nr\t0\tchr1\t5\t60\t4M\t*\t0\t0\tACGT\t*\n");

        // main throws here instead of exiting, so assertThrows can catch the exception in this
        // JVM.
        SAMException e = assertThrows(SAMException.class, () -> bamAlignSortIndex.main(new String[] {sam.getPath()}));
        assertEquals("Input file must be bam file", e.getMessage());
    }
}

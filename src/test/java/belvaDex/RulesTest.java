/*
 * Each test calls one helper directly on hand-built input (a unit-length map, records from
 * TestFiles, a string array or a config file in a temporary folder) and checks what it returns.
 */
package belvaDex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import htsjdk.samtools.SAMFileHeader;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the programs rest on: allele naming, indel checks, field splitting and marker configs. */
public class RulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void allelesAreFullUnitsWithPartialRemainder() {
        HashMap<String, Integer> unitLen = new HashMap<String, Integer>();
        unitLen.put("D1", 4);
        ForensicAllele fa = new ForensicAllele();
        // 43 bases over a 4-base unit are 10 full units with 3 left over, giving 10.3; 40 bases
        // divide evenly and give 10, with no decimal part.
        assertEquals("10.3", fa.forensicAlleleCalculator(43, unitLen, "D1"));
        assertEquals("10", fa.forensicAlleleCalculator(40, unitLen, "D1"));
    }

    @Test
    public void indelNextToReferencePosition() {
        SAMFileHeader header = TestFiles.header(SAMFileHeader.SortOrder.coordinate, "chr1");
        // A read made only of matches has nothing to report at position 5.
        assertFalse(ExtractReadInBAM.readIndelAtPreNextRef(TestFiles.read(header, "r", "chr1", 1, "10M", "ACGTACGTAC"), 5));
        // Reference base 6 is deleted from the read.
        assertTrue(ExtractReadInBAM.readIndelAtPreNextRef(TestFiles.read(header, "r", "chr1", 1, "5M1D5M", "ACGTACGTAC"), 6));
        // Two bases are inserted after reference base 5.
        assertTrue(ExtractReadInBAM.readIndelAtPreNextRef(TestFiles.read(header, "r", "chr1", 1, "5M2I5M", "ACGTACGTACGT"), 5));
    }

    @Test
    public void emptyFieldsAreDropped() {
        // Empties at the start, in the middle and at the end are removed, runs of them included,
        // and the remaining fields keep their order.
        assertArrayEquals(new String[] {"a", "b", "c"}, ExtractReadInBAM.clearSplits(new String[] {"", "a", "", "", "b", "c", ""}));
    }

    @Test
    public void markerConfigWithMixedSpacesAndTabs() throws Exception {
        File config = tmp.newFile("mixed.config");
        // Fields are split on any run of spaces or tabs, and the first line is taken as a header,
        // not a marker.
        Files.writeString(config.toPath(), "name chr forward backward motif period offset max\n"
                + "D1 \tchr1  ACGTTGCAAC\tTTGACCAGTC GATA\t\t4 2  60\n"
                + "D2\tchr2\tAAAACCCC\tGGGGTTTT AGAT 4 0 80\n");
        STRConfigure c = new STRConfigure(config.getPath());
        assertEquals(List.of("D1", "D2"), c.getMarkerNames());
        assertEquals("ACGTTGCAAC", c.getForwardAnchor("D1"));
        assertEquals("TTGACCAGTC", c.getBackwardAnchor("D1"));
        assertEquals("GATA", c.getMotif("D1"));
        assertEquals(4, c.getPeroid("D1"));
        assertEquals(2, c.getOffset("D1"));
        assertEquals(60, c.getMaxLength("D1"));
        assertEquals(80, c.getMaxLength("D2"));
    }
}

package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class BoyerMooreSearcherTest {
    @Test
    void searchesAndReadsHexDigits() {
        assertEquals(10, new BoyerMooreSearcher("Quick", true).search("the quick Quick fox"));
        assertEquals(-1, new BoyerMooreSearcher("QUICK", true).search("the quick fox"));
        assertEquals(4, new BoyerMooreSearcher("QUICK", false).search("the quick fox"));
        assertEquals(-1, new BoyerMooreSearcher("slow", false).search("the quick fox"));
        assertEquals(7, BoyerMooreSearcher.hexDigitValue((byte) '7'));
        assertEquals(10, BoyerMooreSearcher.hexDigitValue((byte) 'a'));
        assertEquals(15, BoyerMooreSearcher.hexDigitValue((byte) 'F'));
        assertThrows(IllegalArgumentException.class, () -> BoyerMooreSearcher.hexDigitValue((byte) 'g'));
    }
}

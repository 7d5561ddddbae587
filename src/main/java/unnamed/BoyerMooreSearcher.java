package unnamed;

public class BoyerMooreSearcher {

    /**
     * This is a utility class for a BoyerMoore Searcher to match any string pattern in a string buffer.
     */
    private String pattern;

    private boolean caseSensitive = false;

    private int[] badCharShift;

    private int[] goodSuffixShift;

    private int[] suffixStart;

    /**
     * Constructs a BoyerMoore Searcher for a String pattern.
     * 
     * @param p the string pattern to search for.
     * @param caseSensitive whether the search is case sensitive.
     */
    public BoyerMooreSearcher(String p, boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
        if (!caseSensitive) {
            p = p.toLowerCase();
        }
        pattern = p;

        // initializes the two shift tables of the BoyerMoore algorithm
        // The minimum CHAR value is supposed to be null
        badCharShift = new int[Character.MAX_VALUE + 1];
        goodSuffixShift = new int[pattern.length()];
        suffixStart = new int[pattern.length()];

        buildBadCharTable();
        buildGoodSuffixTable();
    }

    /**
     * Searches the target string given for the pattern string given in the constructor.
     * 
     * @param target the string to be searched for the pattern.
     * @return int the index of the first match of the string. -1 means no match is found.
     */
    public final int search(String target) {
        int tindex = pattern.length() - 1;
        int pindex = pattern.length() - 1;

        while (tindex < target.length()) {
            char targetChar = target.charAt(tindex);
            if (!caseSensitive) {
                targetChar = Character.toLowerCase(targetChar);
            }
            if (pattern.charAt(pindex) == targetChar) {
                if (pindex == 0) {
                    return tindex;
                }

                // the pointers will move left
                pindex--;
                tindex--;
            }
            else {
                // shifts the text index corresponding to the rule in the algorithm
                tindex += pattern.length() - pindex - 1 + Math.max(pindex - badCharShift[targetChar], goodSuffixShift[pindex]);
                pindex = pattern.length() - 1;
            }
        }
        return -1;
    }

    private void buildBadCharTable() {
        for (int i = 0; i < badCharShift.length; i++) {
            badCharShift[i] = -1;
        }
        for (int i = pattern.length() - 1; i >= 0; i--) {
            if (badCharShift[pattern.charAt(i)] < 0) {
                badCharShift[pattern.charAt(i)] = i;
            }
        }
    }

    private void buildGoodSuffixTable() {
        for (int i = 0; i < goodSuffixShift.length; i++) {
            goodSuffixShift[i] = goodSuffixShift.length;
        }
        suffixStart[suffixStart.length - 1] = suffixStart.length;
        for (int i = suffixStart.length - 1, j = suffixStart.length - 2; j >= 0; j--) {
            while (i < suffixStart.length - 1 && pattern.charAt(i) != pattern.charAt(j)) {
                i = suffixStart[i + 1] - 1;
            }
            if (pattern.charAt(i) == pattern.charAt(j)) {
                i--;
            }
            suffixStart[j] = i + 1;
        }

        // updates the good suffix shift according to the suffix matches in the pattern
        for (int i = 0; i < goodSuffixShift.length - 1; i++) {
            int index = suffixStart[i + 1] - 1;
            if (suffixStart[i] > index) {
                goodSuffixShift[index] = index - i;
            }
            else {
                goodSuffixShift[index] = Math.min(index - i + goodSuffixShift[i], goodSuffixShift[index]);
            }
        }

        // updates the good suffix shift according to the length of the 
        // common prefix of the suffix and the entire pattern
        if (suffixStart[0] < pattern.length()) {
            for (int i = suffixStart[0] - 1; i >= 0; i--) {
                if (suffixStart[0] < goodSuffixShift[i]) {
                    goodSuffixShift[i] = suffixStart[0];
                }
            }
            for (int i = suffixStart[0], j = suffixStart[i]; j < pattern.length(); j = suffixStart[j]) {
                while (i < j) {
                    if (goodSuffixShift[i] > j) {
                        goodSuffixShift[i] = j;
                    }
                    i++;
                }
            }
        }
    }

    BoyerMooreSearcher() {
    }

	// Converts a hex digit of a URL encoding to its value
	public static int hexDigitValue(byte b) throws IllegalArgumentException {
		int v = Character.digit((char) b, 16);
		if (v == -1) {
			throw new IllegalArgumentException(
					"Invalid URL encoding: not a valid digit (radix 16): " + b);
		}
		return v;
	}

}

package unnamed;

/**
 * Lays out one line of the transfer log as comma-separated cells; a cell holding a comma, a
 * quote or a line break is quoted, with inner quotes doubled.
 */
public final class ColumnFormatter {

    public String format(String[] cells) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < cells.length; i++) {
            if (i > 0)
                line.append(',');
            String cell = cells[i] == null ? "" : cells[i];
            if (cell.contains(",") || cell.contains("\"") || cell.contains("\n"))
                cell = "\"" + cell.replace("\"", "\"\"") + "\"";
            line.append(cell);
        }
        return line.toString();
    }
}

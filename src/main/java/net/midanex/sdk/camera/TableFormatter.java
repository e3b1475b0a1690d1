package net.midanex.sdk.camera;

/**
 * Draws a plain text table: every column is padded to its widest cell, and separator lines frame
 * the header and the rows.
 *
 * <pre>
 * +-----+-------+
 * | ABI | Libs  |
 * +-----+-------+
 * | x86 | [a]   |
 * +-----+-------+
 * </pre>
 */
public final class TableFormatter {

    private TableFormatter() {
    }

    /**
     * @param header the header cells, may be null for a table without header
     * @param rows   the rows; a row shorter than the widest one is padded with empty cells, and a
     *               null cell is written as "null"
     * @return the table, one line per row, separated by '\n', without a trailing newline
     */
    public static String format(String[] header, String[][] rows) {
        final String[][] body = rows == null ? new String[0][] : rows;
        int columns = header == null ? 0 : header.length;
        for (String[] row : body) {
            if (row != null) {
                columns = Math.max(columns, row.length);
            }
        }

        final int[] widths = new int[columns];
        if (header != null) {
            measure(widths, header);
        }
        for (String[] row : body) {
            measure(widths, row);
        }

        final String separator = separator(widths);
        final StringBuilder builder = new StringBuilder(separator);
        if (header != null) {
            builder.append('\n').append(line(widths, header)).append('\n').append(separator);
        }
        for (String[] row : body) {
            builder.append('\n').append(line(widths, row));
        }
        if (body.length > 0) {
            builder.append('\n').append(separator);
        }
        return builder.toString();
    }

    private static void measure(int[] widths, String[] row) {
        if (row == null) return;
        for (int i = 0; i < row.length; i++) {
            widths[i] = Math.max(widths[i], String.valueOf(row[i]).length());
        }
    }

    private static String separator(int[] widths) {
        final StringBuilder builder = new StringBuilder("+");
        for (int width : widths) {
            builder.append(repeat('-', width + 2)).append('+');
        }
        return builder.toString();
    }

    private static String line(int[] widths, String[] row) {
        final StringBuilder builder = new StringBuilder("|");
        for (int i = 0; i < widths.length; i++) {
            final String cell = row != null && i < row.length ? String.valueOf(row[i]) : "";
            builder.append(' ').append(cell).append(repeat(' ', widths[i] - cell.length())).append(" |");
        }
        return builder.toString();
    }

    private static String repeat(char c, int count) {
        final StringBuilder builder = new StringBuilder(Math.max(count, 0));
        for (int i = 0; i < count; i++) {
            builder.append(c);
        }
        return builder.toString();
    }
}

/*
 * Reads the codeword bytes of a Data Matrix symbol from a grid of sampled modules. The constructor
 * checks the size, looks up the ZXing Version from the dimensions, copies the modules inside each
 * data region's border into dataMatrix, and creates readMask at the same size. readCodewords then
 * walks dataMatrix in diagonal sweeps and packs eight modules into each codeword, using either
 * readBlockBits or one of four fixed corner layouts. readModule wraps coordinates that fall off an
 * edge and marks each module it visits in readMask, so no codeword start is read twice.
 */
package app.core;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.decoder.Version;

final class QrMatrixReader {

    private final Version version;
    private final BitMatrix dataMatrix;
    /**
     * Holds every module read so far; readCodewords skips a codeword whose anchor module is
     * already set here.
     */
    private final BitMatrix readMask;

    QrMatrixReader(BitMatrix matrix) throws FormatException {

        // Only the height is checked directly: a height of 10 passes, while 9 or 146 are rejected.
        // The width is checked only through the version lookup below.
        int dimension = matrix.getHeight();

        // Dimension must be from 8 to 144 and even
        if ((dimension < 8) || (dimension > 144) || ((dimension & 0x01) != 0)) {
            throw FormatException.getFormatInstance();
        }

        // version must be set first because extractModules reads its region sizes;
        // getVersionForDimensions throws FormatException when no version fits the height and
        // width.
        this.version = versionFor(matrix);
        this.dataMatrix = extractModules(matrix);
        this.readMask = new BitMatrix(dataMatrix.getWidth(), dataMatrix.getHeight());
    }

    /**
     * Copies only the data-region modules and drops the one-module border around each region. A
     * region of blockRows rows takes blockRows + 2 source rows and starts one row in. For example,
     * with 32 rows and regions 14 tall, numBlockRows is 2, the result is 28 tall, and region row 1
     * starts at source row 17.
     */
    private BitMatrix extractModules(BitMatrix bitMatrix) {

        int dimension = version.getSymbolSizeRows();
        int width = version.getSymbolSizeColumns();

        // Guards the per-region arithmetic against a matrix whose height differs from the
        // version's symbol rows.
        if (bitMatrix.getHeight() != dimension) {
            throw new IllegalArgumentException("Dimension of bitMatrix must match the version size");
        }

        int blockRows = version.getDataRegionSizeRows();
        int blockColumns = version.getDataRegionSizeColumns();
        int numBlockRows = (dimension / blockRows);
        int numBlockColumns = (width / blockColumns);
        int resultWidth = numBlockColumns * blockColumns;
        int resultHeight = numBlockRows * blockRows;

        // The result covers only the data area, numBlockColumns * blockColumns wide by
        // numBlockRows * blockRows tall; only modules set in the source are set here.
        BitMatrix result = new BitMatrix(resultWidth, resultHeight);
        for (int blockRow = 0; blockRow < numBlockRows; blockRow++) {
            int resultY = blockRow * blockRows;
            int sourceY = (blockRows + 2) * blockRow + 1;

            for (int blockColumn = 0; blockColumn < numBlockColumns; blockColumn++) {
                int resultX = blockColumn * blockColumns;
                int sourceX = (blockColumns + 2) * blockColumn + 1;

                for (int i = 0; i < blockRows; i++) {
                    int sourceYOff = sourceY + i;
                    int resultYOff = resultY + i;
                    int sourceXOff = sourceX;
                    int resultXOff = resultX;

                    for (int j = 0; j < blockColumns; j++) {
                        if (bitMatrix.get(sourceXOff, sourceYOff)) {
                            result.set(resultXOff, resultYOff);
                        }

                        sourceXOff++;
                        resultXOff++;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Reads the first corner codeword: three modules from the left end of the bottom row, then two
     * on row 0 at the right end, then three down the last column. Shifting left before each OR
     * moves the earlier bits up, so the first module read ends up in bit 7.
     */
    private int readCornerOne(int mappingBitMatrixHeight, int mappingBitMatrixWidth) {

        int currentByte = 0;

        currentByte = currentByte << 0x01;
        if (readModule(mappingBitMatrixHeight - 1, 0, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(mappingBitMatrixHeight - 1, 1, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(mappingBitMatrixHeight - 1, 2, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(0, mappingBitMatrixWidth - 2, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(0, mappingBitMatrixWidth - 1, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(1, mappingBitMatrixWidth - 1, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(2, mappingBitMatrixWidth - 1, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(3, mappingBitMatrixWidth - 1, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        return currentByte;
    }

    /**
     * Second corner layout: three modules going down the left edge at the bottom, four along the
     * right end of row 0, and then the module below the last of those.
     */
    private int readCornerTwo(int mappingBitMatrixHeight, int mappingBitMatrixWidth) {

        int currentByte = 0;

        currentByte = currentByte << 0x01;
        if (readModule(mappingBitMatrixHeight - 3, 0, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(mappingBitMatrixHeight - 2, 0, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(mappingBitMatrixHeight - 1, 0, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(0, mappingBitMatrixWidth - 4, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(0, mappingBitMatrixWidth - 3, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(0, mappingBitMatrixWidth - 2, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(0, mappingBitMatrixWidth - 1, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(1, mappingBitMatrixWidth - 1, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        return currentByte;
    }

    /**
     * Third corner layout: the bottom-left and bottom-right modules, then three modules on row 0
     * and three on row 1 at the right end.
     */
    private int readCornerThree(int mappingBitMatrixHeight, int mappingBitMatrixWidth) {

        int currentByte = 0;

        currentByte = currentByte << 0x01;
        if (readModule(mappingBitMatrixHeight - 1, 0, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(mappingBitMatrixHeight - 1, mappingBitMatrixWidth - 1, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(0, mappingBitMatrixWidth - 3, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(0, mappingBitMatrixWidth - 2, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(0, mappingBitMatrixWidth - 1, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(1, mappingBitMatrixWidth - 3, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(1, mappingBitMatrixWidth - 2, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(1, mappingBitMatrixWidth - 1, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        return currentByte;
    }

    /**
     * Fourth corner layout: three modules going down the left edge at the bottom, two on row 0 at
     * the right end, then three down the last column.
     */
    private int readCornerFour(int mappingBitMatrixHeight, int mappingBitMatrixWidth) {

        int currentByte = 0;

        currentByte = currentByte << 0x01;
        if (readModule(mappingBitMatrixHeight - 3, 0, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(mappingBitMatrixHeight - 2, 0, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(mappingBitMatrixHeight - 1, 0, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(0, mappingBitMatrixWidth - 2, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(0, mappingBitMatrixWidth - 1, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(1, mappingBitMatrixWidth - 1, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(2, mappingBitMatrixWidth - 1, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(3, mappingBitMatrixWidth - 1, mappingBitMatrixHeight, mappingBitMatrixWidth)) {
            currentByte |= 0x01;
        }

        return currentByte;
    }

    /**
     * Maps a position that may lie outside the grid back inside it, marks that module in readMask
     * and returns its bit. A negative row wraps to the bottom and shifts the column by 4 -
     * ((numRows + 4) & 7); with 10 rows that shift is 4 - 6 = -2. A negative column wraps in the
     * same way and shifts the row.
     */
    private boolean readModule(int row, int column, int numRows, int numColumns) {

        int modifiedRow = row;
        int modifiedColumn = column;

        if (modifiedRow < 0) {
            modifiedRow += numRows;
            modifiedColumn += 0x04 - (numRows + 0x04 & 0x07);
        }

        if (modifiedColumn < 0) {
            modifiedColumn += numColumns;
            modifiedRow += 0x04 - (numColumns + 0x04 & 0x07);
        }

        // This check comes after the column adjustment because that adjustment can push the row
        // past the last row, which then wraps to the top.
        if (modifiedRow >= numRows) {
            modifiedRow -= numRows;
        }

        // Marking happens on every read, including corner reads, so the sweeps in readCodewords
        // skip any anchor module that was already consumed.
        this.readMask.set(modifiedColumn, modifiedRow);
        return this.dataMatrix.get(modifiedColumn, modifiedRow);
    }

    /**
     * Reads the codeword whose bottom-right module is at (row, column): two modules from row - 2,
     * then three each from row - 1 and row, left to right, most significant bit first. Neighbours
     * that fall above or left of the grid are wrapped by readModule.
     */
    private int readBlockBits(int row, int column, int numRows, int numColumns) {

        int currentByte = 0;

        currentByte = currentByte << 0x01;
        if (readModule(row - 2, column - 2, numRows, numColumns)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(row - 2, column - 1, numRows, numColumns)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(row - 1, column - 2, numRows, numColumns)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(row - 1, column - 1, numRows, numColumns)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(row - 1, column, numRows, numColumns)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(row, column - 2, numRows, numColumns)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(row, column - 1, numRows, numColumns)) {
            currentByte |= 0x01;
        }

        currentByte = currentByte << 0x01;
        if (readModule(row, column, numRows, numColumns)) {
            currentByte |= 0x01;
        }

        return currentByte;
    }

    private static Version versionFor(BitMatrix matrix) throws FormatException {
        return Version.getVersionForDimensions(matrix.getHeight(), matrix.getWidth());
    }

    Version getVersion() {
        return version;
    }

    /**
     * Walks the grid in diagonal order from row 4, column 0 and fills result one codeword at a
     * time. Each outer pass first checks the four corner cases, each of which runs at most once
     * because of its flag; otherwise it sweeps up and to the right, then down and to the left. The
     * walk stops once both row and column have moved past the grid.
     */
    byte[] readCodewords() throws FormatException {

        byte[] result = new byte[this.version.getTotalCodewords()];

        int currentByte = 0x00;
        int row = this.dataMatrix.getHeight();
        int column = this.dataMatrix.getWidth();

        int currentRow = 0x04;
        int currentColumn = 0x00;

        boolean cornerOne = false;
        boolean cornerTwo = false;
        boolean cornerThree = false;
        boolean cornerFour = false;
        int byteIndex = 0;
        do {
            if (currentRow == row && currentColumn == 0 && !cornerOne) {
                currentByte = readCornerOne(row, column);
                currentRow -= 2;
                currentColumn += 2;
                result[byteIndex++] = (byte) currentByte;
                cornerOne = true;
            } else if (currentRow == row - 2 && currentColumn == 0 && (column & 0x03) != 0 && !cornerTwo) {
                currentByte = readCornerTwo(row, column);
                currentRow -= 2;
                currentColumn += 2;
                result[byteIndex++] = (byte) currentByte;
                cornerTwo = true;
            } else if (currentRow == row + 0x04 && currentColumn == 0x02 && (column & 0x07) == 0x00 && !cornerThree) {
                currentByte = readCornerThree(row, column);
                currentRow -= 2;
                currentColumn += 2;
                result[byteIndex++] = (byte) currentByte;
                cornerThree = true;
            } else if (currentRow == row - 2 && currentColumn == 0 && (column & 0x07) == 0x04 && !cornerFour) {
                currentByte = readCornerFour(row, column);
                currentRow -= 2;
                currentColumn += 2;
                result[byteIndex++] = (byte) currentByte;
                cornerFour = true;
            } else {

                // Upward sweep: steps two rows up and two columns right, and reads only anchors
                // that lie inside the grid and that readMask shows as unread.
                do {
                    if (currentRow < row && currentColumn >= 0) {
                        if (!this.readMask.get(currentColumn, currentRow)) {
                            currentByte = readBlockBits(currentRow, currentColumn, row, column);
                            result[byteIndex++] = (byte) currentByte;
                        }
                    }

                    currentRow -= 2;
                    currentColumn += 2;
                } while (currentRow >= 0 && currentColumn < column);

                // Turning point: moves from the end of the upward diagonal to the start of the
                // downward sweep.
                currentRow += 1;
                currentColumn += 3;

                do {
                    if (currentRow >= 0 && currentColumn < column) {
                        if (!this.readMask.get(currentColumn, currentRow)) {
                            currentByte = readBlockBits(currentRow, currentColumn, row, column);
                            result[byteIndex++] = (byte) currentByte;
                        }
                    }

                    currentRow += 2;
                    currentColumn -= 2;
                } while (currentRow < row && currentColumn >= 0);

                // Advances to the start of the next diagonal for the following outer pass.
                currentRow += 3;
                currentColumn += 1;
            }
        } while (currentRow < row || currentColumn < column);

        // Reading fewer codewords than the version expects ends in a FormatException; reading more
        // would already have thrown ArrayIndexOutOfBoundsException when writing to result.
        if (byteIndex != this.version.getTotalCodewords()) {
            throw FormatException.getFormatInstance();
        }
        return result;
    }
}

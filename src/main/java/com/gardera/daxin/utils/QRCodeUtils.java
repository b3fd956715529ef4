/*
 * Builds QR code bitmaps in two ways. generateStyledQR and generateStyledQR2 encode text with
 * ZXing's low-level Encoder at the highest error-correction level, add a four-module quiet zone,
 * and paint each module themselves on a Canvas. generateQRCode instead lets ZXing's
 * MultiFormatWriter scale the code and copies its BitMatrix pixel by pixel. generateQRCodeWithLogo
 * layers a centered logo over generateQRCode output, and the save and share helpers write a bitmap
 * to PNG and wrap it in a FileProvider share intent. Nothing is shared between calls, and the
 * generators return null when encoding fails.
 */
package com.gardera.daxin.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * 二维码工具类
 * 使用 ZXing 库生成二维码
 */
public class QRCodeUtils {
    private static final String TAG = "QRCodeUtils";

    // 生成样式化二维码 - 圆角版本
    public static Bitmap generateStyledQR(Context context, String text, int size, int color, float cornerRadiusDp) {
        // Pipeline: encode into a module matrix, pad it, and mark the three 7x7 finder squares.
        // Then finders are painted as colored rounded rings, data modules as black circles or
        // squares, and finder cores as black discs. Any exception is logged and turned into a null
        // return.
        try {
            // 使用ZXing生成二维码矩阵
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            // Encoder.encode picks the smallest QR version that fits the text at level H and
            // returns a square module matrix with 1 for dark and 0 for light.
            QRCode qrCode = Encoder.encode(text, ErrorCorrectionLevel.H, hints);
            ByteMatrix matrix = qrCode.getMatrix();

            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();

            // 添加边距到宽度和高度
            int margin = 4;
            // Four light modules are added on every side, so a 21x21 matrix becomes 29x29.
            int totalWidth = matrixWidth + 2 * margin;
            int totalHeight = matrixHeight + 2 * margin;

            // 创建一个带边距的矩阵
            byte[][] expandedMatrix = new byte[totalHeight][totalWidth];
            // 初始化为0（白色）
            for (int i = 0; i < totalHeight; i++) {
                for (int j = 0; j < totalWidth; j++) {
                    expandedMatrix[i][j] = 0;
                }
            }

            // 复制原始矩阵到扩展矩阵，保留边距
            for (int i = 0; i < matrixHeight; i++) {
                for (int j = 0; j < matrixWidth; j++) {
                    // ByteMatrix.get takes (x, y), hence the column index j first; the copy is
                    // shifted by margin in both directions.
                    expandedMatrix[i + margin][j + margin] = matrix.get(j, i);
                }
            }
            // 三个定位点是7x7
            boolean[][] positionPatterns = new boolean[totalHeight][totalWidth];

            // Finder squares sit at fixed offsets from the padded grid's corners, so their cells
            // are marked by position alone, and these flags keep them out of the data-module
            // passes. For a 29-wide grid the top-right square spans columns 18 to 24.
            for (int y = 0; y < totalHeight; y++) {
                for (int x = 0; x < totalWidth; x++) {
                    // 左上角定位点
                    boolean isTopLeftPattern = (x >= margin && x <= margin + 6 && y >= margin && y <= margin + 6);
                    // 右上角定位点
                    boolean isTopRightPattern = (x >= totalWidth - margin - 7 && x <= totalWidth - margin - 1 && y >= margin && y <= margin + 6);
                    // 左下角定位点
                    boolean isBottomLeftPattern = (x >= margin && x <= margin + 6 && y >= totalHeight - margin - 7 && y <= totalHeight - margin - 1);

                    positionPatterns[y][x] = isTopLeftPattern || isTopRightPattern || isBottomLeftPattern;
                }
            }

            // 计算单元格大小
            int cellSize = size / totalWidth;
            // Integer division keeps each cell a whole number of pixels, so the bitmap can be
            // smaller than size: 300 over 29 cells gives 10-pixel cells and a 290x290 image. A
            // size below the grid width is clamped to one pixel per cell, which makes the bitmap
            // larger than requested.
            if (cellSize < 1) cellSize = 1;

            int imageWidth = totalWidth * cellSize;
            int imageHeight = totalHeight * cellSize;

            // convert corner radius from dp to px
            float cornerRadiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    cornerRadiusDp, context.getResources().getDisplayMetrics());

            // 创建位图
            Bitmap bit = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            // cornerRadiusPx scales the dp radius by screen density, and only the finder rings use
            // it.
            Canvas canvas = new Canvas(bit);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            // 设置背景为白色
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, imageWidth, imageHeight, paint);

            // 用指定颜色绘制三个定位点的圆角边框
            drawFinderBorder(canvas, paint, margin, margin, cellSize, cornerRadiusPx, color);
            // Each call passes the finder's top-left cell, e.g. column 29-4-7=18 for the top-right
            // one. The rings are painted in the given color before any data module.
            drawFinderBorder(canvas, paint, totalWidth - margin - 7, margin, cellSize, cornerRadiusPx, color);
            drawFinderBorder(canvas, paint, margin, totalHeight - margin - 7, cellSize, cornerRadiusPx, color);
            // 找连接处
            boolean[][] connectedAreas = new boolean[totalHeight][totalWidth];

            // A data module is marked connected when at least one orthogonal neighbor is also a
            // dark data module. Finder cells never count as neighbors, so a module touching a
            // finder can still be isolated.
            for (int y = 0; y < totalHeight; y++) {
                for (int x = 0; x < totalWidth; x++) {
                    // 只对数据码进行处理
                    if (expandedMatrix[y][x] == 1 && !positionPatterns[y][x]) {
                        // 检查相邻点
                        int[][] neighbors = {
                            {0, 1}, {0, -1}, {1, 0}, {-1, 0}
                        };


                        for (int[] neighbor : neighbors) {
                            // Each pair is a (dy, dx) offset to the cell below, above, right or
                            // left.
                            int ny = y + neighbor[0];
                            int nx = x + neighbor[1];

                            // 如果邻居点是黑色且不是定位点，标记当前点为连接处
                            if (ny >= 0 && ny < totalHeight && nx >= 0 && nx < totalWidth &&
                                expandedMatrix[ny][nx] == 1 && !positionPatterns[ny][nx]) {
                                connectedAreas[y][x] = true;
                                // One dark neighbor is enough, so the scan stops at the first
                                // match.
                                break;
                            }
                        }
                    }
                }
            }

            // 二维码点
            Path path = new Path();
            // Data modules are black whatever the color argument is; that argument only tints the
            // finder rings.
            paint.setColor(Color.BLACK);

            for (int y = 0; y < totalHeight; y++) {
                for (int x = 0; x < totalWidth; x++) {
                    if (expandedMatrix[y][x] == 1 && !positionPatterns[y][x]) {
                        // These are the cell's top-left pixel corner, not its center; the circle
                        // below adds the radius to reach the center.
                        int centerX = x * cellSize;
                        int centerY = y * cellSize;

                        // Connected modules become full squares collected into one Path, so runs
                        // of neighbors merge into solid bars. Isolated modules become circles of
                        // diameter cellSize, drawn right away.
                        if (connectedAreas[y][x]) {
                            // 连接处使用方块
                            path.addRect(centerX, centerY, centerX + cellSize, centerY + cellSize, Path.Direction.CW);
                        } else {
                            // 不是连接处用圆形
                            float radius = cellSize / 2f;
                            canvas.drawCircle(centerX + radius, centerY + radius, radius, paint);
                        }
                    }
                }
            }

            // 绘制连接处 - 使用实心方框而不是圆角方框
            canvas.drawPath(path, paint);

            // 定位点中心区域的左上角坐标
            int[] centers = new int[6]; // 最多3个点，每个点2个坐标
            // centers holds x, y pixel pairs for up to three finder cores, and centerCount is the
            // next free slot, advancing by two per core.
            int centerCount = 0;

            // 收集每个定位点中间3x3区域的左上角
            for (int y = 0; y < totalHeight; y++) {
                for (int x = 0; x < totalWidth; x++) {
                    // Only dark finder cells are considered, and of those only the cell at
                    // relative position (2, 2), the top-left of each 3x3 core, records a
                    // coordinate. Each finder therefore adds at most one pair.
                    if (positionPatterns[y][x] && expandedMatrix[y][x] == 1) {
                        // 检查是否在左上角定位点区域
                        boolean leftTop = x >= margin && x <= margin + 6 && y >= margin && y <= margin + 6;
                        // 检查是否在右上角定位点区域
                        boolean rightTop = x >= totalWidth - margin - 7 && x <= totalWidth - margin - 1 && y >= margin && y <= margin + 6;
                        // 检查是否在左下角定位点区域
                        boolean bottomLeft = x >= margin && x <= margin + 6 && y >= totalHeight - margin - 7 && y <= totalHeight - margin - 1;

                        if (leftTop || rightTop || bottomLeft)  {

                            int relX, relY;
                            if (leftTop) {
                                // 左上角定位点
                                relX = x - margin;
                                relY = y - margin;
                            } else if (rightTop) {
                                // 右上角定位点
                                relX = x - (totalWidth - margin - 7);
                                relY = y - margin;
                            } else {
                                // 左下角定位点
                                relX = x - margin;
                                relY = y - (totalHeight - margin - 7);
                            }

                            // 只收集每个定位点的中心点
                            if (relX >= 2 && relX <= 4 && relY >= 2 && relY <= 4) {
                                if (relX == 2 && relY == 2) {
                                    centers[centerCount++] = x * cellSize;
                                    centers[centerCount++] = y * cellSize;
                                }
                            }
                        }
                    }
                }
            }

            // 绘制每个定位点的中心点
            paint.setColor(Color.BLACK);
            for (int i = 0; i < centerCount; i += 2) {
                float centerX = centers[i];
                float centerY = centers[i + 1];
                float radius = cellSize * 1.5f;
                // Offsetting by 1.5 cells from the core's top-left corner centers a disc three
                // cells wide on the 3x3 core: with 10-pixel cells, a core starting at (60, 60)
                // gets a disc of radius 15 at (75, 75).
                canvas.drawCircle(centerX + radius, centerY + radius, radius, paint);
            }

            return bit;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 用于绘制定位点（无填充，只边框）
    private static void drawFinderBorder(Canvas canvas, Paint paint, int startX, int startY, int cellSize, float cornerRadius, int color) {
        // Draws one finder outline: a colored rounded 7x7-cell square, then a white square inset
        // by one cell. This leaves a one-cell ring with rounded outer corners and square inner
        // corners. It changes the paint color and leaves it white on return.
        float left = startX * cellSize;
        float top = startY * cellSize;
        float right = left + 7 * cellSize;
        float bottom = top + 7 * cellSize;
        float thickness = cellSize;

        // The radius is capped at half the 7-cell side; with 10-pixel cells any radius above 35 px
        // becomes 35.
        float radius = Math.min(cornerRadius, (right - left) / 2f);

        paint.setColor(color);
        RectF outer = new RectF(left, top, right, bottom);
        canvas.drawRoundRect(outer, radius, radius, paint);
        
        // The white inner square also clears the 3x3 core and the light ring around it, so the
        // core must be painted afterwards, which generateStyledQR does with its discs.
        paint.setColor(Color.WHITE);
        RectF outerInner = new RectF(
            left + thickness * 1,
            top + thickness * 1,
            right - thickness * 1,
            bottom - thickness * 1
        );
        canvas.drawRect(outerInner, paint);
    }

    // 生成样式化二维码 - 方块版本
    public static Bitmap generateStyledQR2(Context context, String text, int size, int color, float cornerRadiusDp) {
        // Square-module variant. Finders are drawn cell by cell from the matrix, with the outer
        // ring in the given color and the 3x3 core in black, then data modules as black squares.
        // Exceptions return null without logging.
        try {
            // 使用ZXing生成二维码矩阵
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            QRCode qrCode = Encoder.encode(text, ErrorCorrectionLevel.H, hints);
            ByteMatrix matrix = qrCode.getMatrix();

            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();

            // 添加边距到宽度和高度
            int margin = 4;
            int totalWidth = matrixWidth + 2 * margin;
            int totalHeight = matrixHeight + 2 * margin;

            // Padding and finder marking follow generateStyledQR exactly, so both variants lay out
            // the same cells for the same text.
            byte[][] expandedMatrix = new byte[totalHeight][totalWidth];
            for (int i = 0; i < totalHeight; i++) {
                for (int j = 0; j < totalWidth; j++) {
                    expandedMatrix[i][j] = 0; // 0表示白色
                }
            }

            // 复制原始矩阵到扩展矩阵，保留边距
            for (int i = 0; i < matrixHeight; i++) {
                for (int j = 0; j < matrixWidth; j++) {
                    expandedMatrix[i + margin][j + margin] = matrix.get(j, i);
                }
            }

            // 标记定位点区域
            boolean[][] positionPatterns = new boolean[totalHeight][totalWidth];

            for (int y = 0; y < totalHeight; y++) {
                for (int x = 0; x < totalWidth; x++) {
                    // 左上角定位点
                    boolean isTopLeftPattern = (x >= margin && x <= margin + 6 && y >= margin && y <= margin + 6);
                    // 右上角定位点
                    boolean isTopRightPattern = (x >= totalWidth - margin - 7 && x <= totalWidth - margin - 1 && y >= margin && y <= margin + 6);
                    // 左下角定位点
                    boolean isBottomLeftPattern = (x >= margin && x <= margin + 6 && y >= totalHeight - margin - 7 && y <= totalHeight - margin - 1);

                    positionPatterns[y][x] = isTopLeftPattern || isTopRightPattern || isBottomLeftPattern;
                }
            }

            // 计算单元格大小
            int cellSize = size / totalWidth;
            // Same whole-pixel cell rule as generateStyledQR; the image is totalWidth times
            // cellSize pixels square.
            if (cellSize < 1) cellSize = 1;

            int imageWidth = totalWidth * cellSize;
            int imageHeight = totalHeight * cellSize;

            // 创建位图
            Bitmap bit = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bit);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            // 设置背景为白色
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, imageWidth, imageHeight, paint);

            // The next pass paints the finder's outer ring, relative row or column 0 or 6, in this
            // color. Only dark cells are painted; the light ring at offset 1 or 5 stays background
            // white.
            paint.setColor(color);

            // 绘制定位点边框
            for (int y = 0; y < totalHeight; y++) {
                for (int x = 0; x < totalWidth; x++) {
                    if (positionPatterns[y][x] && expandedMatrix[y][x] == 1) {
                        // 检查是否在左上角定位点区域
                        boolean leftTop = x >= margin && x <= margin + 6 && y >= margin && y <= margin + 6;
                        // 检查是否在右上角定位点区域
                        boolean rightTop = x >= totalWidth - margin - 7 && x <= totalWidth - margin - 1 && y >= margin && y <= margin + 6;
                        // 检查是否在左下角定位点区域
                        boolean bottomLeft = x >= margin && x <= margin + 6 && y >= totalHeight - margin - 7 && y <= totalHeight - margin - 1;

                        // 如果是定位点的边框部分，则绘制
                        if (leftTop || rightTop || bottomLeft)  {
                            int relX, relY;
                            if (leftTop) {
                                // 左上角定位点
                                relX = x - margin;
                                relY = y - margin;
                            } else if (rightTop) {
                                // 右上角定位点
                                relX = x - (totalWidth - margin - 7);
                                relY = y - margin;
                            } else {
                                // 左下角定位点
                                relX = x - margin;
                                relY = y - (totalHeight - margin - 7);
                            }
                            // 定位点最外圈
                            if (relX == 0 || relX == 6 || relY == 0 || relY == 6) {
                                // Each ring cell is filled as a full square from its pixel corner,
                                // e.g. column 18 with 10-pixel cells starts at x = 180.
                                int left = x * cellSize;
                                int top = y * cellSize;
                                canvas.drawRect(left, top, left + cellSize, top + cellSize, paint);
                            }
                        }
                    }
                }
            }

            paint.setColor(Color.BLACK);

            // 绘制定位点内部方块
            for (int y = 0; y < totalHeight; y++) {
                for (int x = 0; x < totalWidth; x++) {
                    // Repeats the same region test, but paints only the 3x3 core, relative offsets
                    // 2 through 4, in black.
                    if (positionPatterns[y][x] && expandedMatrix[y][x] == 1) {
                        // 检查是否在左上角定位点区域
                        boolean leftTop = x >= margin && x <= margin + 6 && y >= margin && y <= margin + 6;
                        // 检查是否在右上角定位点区域
                        boolean rightTop = x >= totalWidth - margin - 7 && x <= totalWidth - margin - 1 && y >= margin && y <= margin + 6;
                        // 检查是否在左下角定位点区域
                        boolean bottomLeft = x >= margin && x <= margin + 6 && y >= totalHeight - margin - 7 && y <= totalHeight - margin - 1;

                        // 如果是定位点的内部部分，则绘制
                        if (leftTop || rightTop || bottomLeft) {
                            int relX, relY;
                            if (leftTop) {
                                // 左上角定位点
                                relX = x - margin;
                                relY = y - margin;
                            } else if (rightTop) {
                                // 右上角定位点
                                relX = x - (totalWidth - margin - 7);
                                relY = y - margin;
                            } else {
                                // 左下角定位点
                                relX = x - margin;
                                relY = y - (totalHeight - margin - 7);
                            }
                            // 绘制中间3x3方块
                            if (relX >= 1 && relX <= 5 && relY >= 1 && relY <= 5) {
                                // 只绘制中间3x3部分
                                if (relX >= 2 && relX <= 4 && relY >= 2 && relY <= 4) {
                                    int left = x * cellSize;
                                    int top = y * cellSize;
                                    canvas.drawRect(left, top, left + cellSize, top + cellSize, paint);
                                }
                            }
                        }
                    }
                }
            }

            paint.setColor(Color.BLACK);

            // 绘制二维码数据点
            for (int y = 0; y < totalHeight; y++) {
                for (int x = 0; x < totalWidth; x++) {
                    // Every dark module outside the finder squares becomes a plain black square,
                    // so this variant has no rounding anywhere.
                    if (expandedMatrix[y][x] == 1 && !positionPatterns[y][x]) {
                        int left = x * cellSize;
                        int top = y * cellSize;
                        canvas.drawRect(left, top, left + cellSize, top + cellSize, paint);
                    }
                }
            }

            return bit;
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap generateQRCode(String content, int size) {
        // Black-on-white shortcut for the four-argument overload.
        return generateQRCode(content, size, Color.BLACK, Color.WHITE);
    }

    /**
     * 生成带Logo的二维码
     * @param content 二维码内容
     * @param size 二维码大小
     * @param logoBitmap Logo图片
     * @return 带Logo的二维码Bitmap
     */
    public static Bitmap generateQRCodeWithLogo(String content, int size, Bitmap logoBitmap) {
        // Black-on-white shortcut for the five-argument logo overload.
        return generateQRCodeWithLogo(content, size, Color.BLACK, Color.WHITE, logoBitmap);
    }

    /**
     * 生成二维码
     * @param content 二维码内容
     * @param size 二维码大小（宽度和高度）
     * @param foregroundColor 前景色
     * @param backgroundColor 背景色
     * @return 二维码Bitmap
     */
    public static Bitmap generateQRCode(String content, int size, int foregroundColor, int backgroundColor) {
        try {
            HashMap<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // MARGIN 1 asks ZXing for a one-module quiet zone instead of its wider default,
            // leaving more of the size for modules.
            hints.put(EncodeHintType.MARGIN, 1);

            MultiFormatWriter writer = new MultiFormatWriter();
            // MultiFormatWriter scales modules to fill the requested size, so the BitMatrix is at
            // least size by size. Only WriterException is caught here.
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size, hints);

            return bitMatrixToBitmap(bitMatrix, foregroundColor, backgroundColor);
        } catch (WriterException e) {
            return null;
        }
    }

    /**
     * 生成带Logo的二维码
     * @param content 二维码内容
     * @param size 二维码大小
     * @param foregroundColor 前景色
     * @param backgroundColor 背景色
     * @param logoBitmap Logo图片
     * @return 带Logo的二维码Bitmap
     */
    public static Bitmap generateQRCodeWithLogo(String content, int size, int foregroundColor, int backgroundColor, Bitmap logoBitmap) {
        try {
            Bitmap qrCodeBitmap = generateQRCode(content, size, foregroundColor, backgroundColor);
            // A failed QR bitmap comes back as null, and a missing logo yields the plain code.
            if (qrCodeBitmap == null || logoBitmap == null) {
                return qrCodeBitmap;
            }

            // 创建画布
            Bitmap combinedBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // The combined bitmap is exactly size by size, so a QR bitmap larger than size is
            // cropped at the right and bottom.
            Canvas canvas = new Canvas(combinedBitmap);
            
            // 绘制二维码
            canvas.drawBitmap(qrCodeBitmap, 0, 0, null);
            
            // 计算Logo大小和位置（Logo大小为二维码的1/5）
            int logoSize = size / 5;
            // The logo is a centered square one fifth of the side: size 500 gives a 100-pixel logo
            // at (200, 200). It covers 4 percent of the area, within what level H error correction
            // in generateQRCode can recover.
            int logoLeft = (size - logoSize) / 2;
            int logoTop = (size - logoSize) / 2;
            
            // 调整Logo图片大小
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logoBitmap, logoSize, logoSize, true);
            
            // 绘制Logo
            canvas.drawBitmap(scaledLogo, logoLeft, logoTop, null);
            
            return combinedBitmap;
        } catch (Exception e) {
            // Any failure returns null, including a logo scaled to zero pixels when size is below
            // 5.
            return null;
        }
    }

    /**
     * 将BitMatrix转换为Bitmap
     */
    private static Bitmap bitMatrixToBitmap(BitMatrix bitMatrix, int foregroundColor, int backgroundColor) {
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each matrix bit becomes one ARGB pixel at row-major index y times width plus x,
                // and setPixels then copies the array with stride width.
                pixels[y * width + x] = bitMatrix.get(x, y) ? foregroundColor : backgroundColor;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
    
    /**
     * 保存二维码到文件
     * @param bitmap 二维码Bitmap
     * @param filePath 保存路径
     * @param quality 图片质量(0-100)
     * @return 是否保存成功
     */
    public static boolean saveQRCodeToFile(Bitmap bitmap, String filePath, int quality) {
        if (bitmap == null) {
            return false;
        }
        
        try {
            File file = new File(filePath);
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so Android ignores quality for it. The result is compress's own
            // success flag, and any I/O exception gives false.
            boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
            fos.flush();
            fos.close();
            return result;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 获取二维码分享Intent
     * @param context 上下文
     * @param bitmap 二维码Bitmap
     * @param title 分享文本
     * @return 分享Intent
     */
    public static Intent getShareQRCodeIntent(Context context, Bitmap bitmap, String title) {
        // 先保存到临时文件
        String tempPath = context.getExternalCacheDir() + "/qrcode_" + System.currentTimeMillis() + ".png";
        // The file goes to the app's external cache with a millisecond timestamp in its name, so
        // successive shares get distinct files.
        saveQRCodeToFile(bitmap, tempPath, 100);
        
        // 创建分享Intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        // getUriForFile needs a FileProvider declared with authority packageName + ".provider"
        // whose paths cover the external cache; otherwise it throws IllegalArgumentException.
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(tempPath)));
        shareIntent.putExtra(Intent.EXTRA_TEXT, title);
        // The read grant lets the receiving app open the content URI without needing storage
        // permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        
        // Wrapping the intent in a chooser shows the app picker with the fixed Chinese title on
        // every share.
        return Intent.createChooser(shareIntent, "分享二维码");
    }
}

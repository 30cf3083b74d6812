/*
 * Helpers for reading an ID card image. Rectangle lists are filtered and merged by position
 * relative to the image size. Fixed-proportion regions of the card bitmap are cropped, a bitmap
 * can be binarized through Leptonica, and an ID number string yields birthday, sex and a check
 * character. Most rectangle helpers change the caller's list and Rect objects in place rather than
 * copying them.
 */
package com.dravefen.scan.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.googlecode.leptonica.android.GrayQuant;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.WriteFile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardUtils {

    /**
     * 去除位于照片区域(右上部分)内的矩形
     * @param listRect
     * @param width
     * @param height
     * @return
     */
    public static List<Rect> deletePhotoLine(List<Rect> listRect, int width, int height) {
        // Iterating over a copy lets rects be removed from listRect without disturbing the loop.
        List<Rect> nowListRect = new ArrayList<>();
        nowListRect.addAll(listRect);

        for (Rect rect : nowListRect) {
            int rectCenterX = rect.centerX();
            int rectCenterY = rect.centerY();

            // Integer maths; for a 1000x600 image, a center at (700,300) is removed because 700 >
            // 600 and 300 < 400.
            if (rectCenterX > width * 3 / 5
                    && rectCenterY < height * 2 / 3) {
                listRect.remove(rect);
            }
        }

        return listRect;
    }

    /**
     * merge rects lying on the same horizontal line
     *
     * @param listRect
     */
    public static List<Rect> delectHorizontalLine(List<Rect> listRect, int width, int height) {

        // Greedy merge: the first rect absorbs every remaining rect whose center lies within
        // height/50 of its own, and its center shifts as it grows. listRect ends empty.
        Rect rect2;
        List<Rect> rectArray = new ArrayList<Rect>();

        while (listRect.size() > 0) {
            Rect rect1 = listRect.get(0);
            listRect.remove(rect1);

            List<Rect> nowListRect = new ArrayList<>();
            nowListRect.addAll(listRect);

            for (Rect rect : nowListRect) {
                rect2 = rect;

                int rect1CenterY = rect1.centerY();
                int rect2CenterY = rect2.centerY();

                // Strict less-than; for height 1000 centers must differ by under 20, and below
                // height 50 the limit is 0, so nothing merges.
                if (Math.abs(rect1CenterY - rect2CenterY) < height / 50) {
                    rect1.left = Math.min(rect1.left, rect2.left);
                    rect1.right = Math.max(rect1.right, rect2.right);
                    rect1.top = Math.min(rect1.top, rect2.top);
                    rect1.bottom = Math.max(rect1.bottom, rect2.bottom);
                    listRect.remove(rect2);
                }
            }

            // Each output entry is one of the input Rect objects, enlarged in place.
            rectArray.add(rect1);
        }

        return rectArray;
    }

    /**
     * merge rects whose top or bottom edges are close to each other
     *
     * @param listRect
     * @return
     */
    public static List<Rect> delectVerticalLine(List<Rect> listRect, int width, int height) {

        // Same greedy scheme as delectHorizontalLine, but two rects join when any pair of their
        // top and bottom edges lies within height/70, for example under 10 pixels at height 700.
        Rect rect2;
        List<Rect> rectArray = new ArrayList<Rect>();

        while (listRect.size() > 0) {

            Rect rect1 = listRect.get(0);
            listRect.remove(rect1);

            List<Rect> nowListRect = new ArrayList<>();
            nowListRect.addAll(listRect);

            for (Rect rect : nowListRect) {
                rect2 = rect;

                int rect1Top = rect1.top;
                int rect1Bottom = rect1.bottom;
                int rect2Top = rect2.top;
                int rect2Bottom = rect2.bottom;

                // rect1's edges are read afresh on each pass, so a rect absorbed earlier widens
                // the match range for later ones.
                if (Math.abs(rect1Top - rect2Top) < height / 70
                        || Math.abs(rect1Top - rect2Bottom) < height / 70
                        || Math.abs(rect1Bottom - rect2Top) < height / 70
                        || Math.abs(rect1Bottom - rect2Bottom) < height / 70) {

                    rect1.left = Math.min(rect1.left, rect2.left);
                    rect1.right = Math.max(rect1.right, rect2.right);
                    rect1.top = Math.min(rect1.top, rect2.top);
                    rect1.bottom = Math.max(rect1.bottom, rect2.bottom);
                    listRect.remove(rect2);
                }
            }

            rectArray.add(rect1);
        }

        return rectArray;
    }

    /**
     * remove rect in the birthday or name or address unuse line
     *
     * @param listRect
     * @param width
     * @param height
     * @return
     */
    public static List<Rect> delectUnuseLine(List<Rect> listRect, int width, int height) {

        // A rect survives only when its left edge lies within [width/20, width/5], its top is at
        // least height/10 and its bottom at most 9/10 of height; for width 1000 that means left 50
        // to 200. Removing an already removed rect has no effect.
        List<Rect> rectArray = new ArrayList<>();
        rectArray.addAll(listRect);
        for (int i = 0; i < rectArray.size(); i++) {
            Rect rect = rectArray.get(i);

            if (rect.left > width * 1 / 5) {
                listRect.remove(rect);
            }
            if (rect.left < width * 1 / 20) {
                listRect.remove(rect);
            }
            if (rect.top < height / 10) {
                listRect.remove(rect);
            }
            if (rect.bottom > height * 9 / 10) {
                listRect.remove(rect);
            }
        }

        return listRect;
    }

    /**
     * change nativeRect to camaraRect
     *
     * @param listRect
     * @param previewWidth
     * @param previewHeight
     * @param surfaceViewWidth
     * @param surfaceViewHeight
     */
    public static void changeOtherListRect(List<Rect> listRect, int previewWidth, int previewHeight,
                                           int surfaceViewWidth, int surfaceViewHeight) {
        // Each edge is multiplied before the integer division, so a left of 640 with preview 1280
        // and surface 1080 becomes 540; a zero preview size throws ArithmeticException.
        for (Rect rect : listRect) {
            rect.left = rect.left * surfaceViewWidth / previewWidth;
            rect.right = rect.right * surfaceViewWidth / previewWidth;
            rect.top = rect.top * surfaceViewHeight / previewHeight;
            rect.bottom = rect.bottom * surfaceViewHeight / previewHeight;
        }

    }

    /**
     * judge the listRect of location
     * return name or address or birthday
     *
     * @param listRect
     * @param width
     * @param height
     * @return
     */
    public static Rect getCardRect(List<Rect> listRect, int width, int height) {
        // Returns null for a null or empty list; otherwise the first Rect itself is enlarged to
        // the smallest left and top and the largest bottom of all rects.
        Rect rect = null;

        if (listRect != null && listRect.size() > 0) {

            rect = listRect.get(0);

            for (Rect r : listRect) {
                if (rect.left > r.left) {
                    rect.left = r.left;
                }
                if (rect.top > r.top) {
                    rect.top = r.top;
                }
                if (rect.bottom < r.bottom) {
                    rect.bottom = r.bottom;
                }
            }

            // The right edge comes only from the last list element, scaled by 1.05 and truncated
            // (400 becomes 420), so list order matters.
            rect.right = (int) (listRect.get(listRect.size() - 1).right * 1.05);
            if (rect.left < 0) {
                rect.left = 0;
            }

            if (rect.right > width) {
                rect.right = width;
            }

            if (rect.top < 0) {
                rect.top = 0;
            }

            if (rect.bottom > height) {
                rect.bottom = height;
            }
        }

        return rect;
    }

    /**
     * 获取号码的bitmap
     * @param bitmap
     * @return
     */
    public static Bitmap getNoBitmap(Bitmap bitmap) {
        // Crops from 31% of the width and 90.2% of the height to the bottom-right corner; a
        // 1000x600 bitmap gives left 310, top 541, size 690x59.
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Rect rect = new Rect((int) (0.31 * bitmapWidth),
                (int) (0.902 * bitmapHeight),
                bitmapWidth,
                bitmapHeight);

        bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());

        return bitmap;
    }

    /**
     * 获取名字的bitmap
     * @param bitmap
     * @return
     */
    public static Bitmap getNameBitmap(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // Name band: 14% to 63% of the width, top edge to 13% of the height.
        Rect rect = new Rect((int) (0.14 * bitmapWidth),
                0,
                (int) (0.63 * bitmapWidth),
                (int) (0.13 * bitmapHeight));

        bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());

        return bitmap;
    }

    /**
     * 获取名族的bitmap
     * @param bitmap
     * @return
     */
    public static Bitmap getNationBitmap(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // Nation band: 36.8% to 63% of the width, 17.5% to 28.1% of the height.
        Rect rect = new Rect((int) (0.368 * bitmapWidth),
                (int) (0.175 * bitmapHeight),
                (int) (0.63 * bitmapWidth),
                (int) (0.281 * bitmapHeight));

        bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());

        return bitmap;
    }

    /**
     * 获取住址的bitmap
     * @param bitmap
     * @return
     */
    public static Bitmap getAddressBitmap(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // Address band: 14% to 63% of the width, 49.1% to 84.2% of the height.
        Rect rect = new Rect((int) (0.14 * bitmapWidth),
                (int) (0.491 * bitmapHeight),
                (int) (0.63 * bitmapWidth),
                (int) (0.842 * bitmapHeight));

        bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());

        return bitmap;
    }

    /**
     * Converts the bitmap to a Leptonica Pix, thresholds it at gray level 140 into a two-level
     * image and converts it back to a Bitmap.
     */
    private static Bitmap detectionEclipse(Bitmap cardBitmap, float titleStartProcess) {

        Pix pix = ReadFile.readBitmap(cardBitmap);
        Pix newPix;

        // 二值化
        newPix = GrayQuant.pixThresholdToBinary(pix, 140);

        return WriteFile.writeBitmap(newPix);
    }

    /**
     * 以原点为左上角, 取所有Rect的最大右边界和最大下边界所得的矩形
     * @param listRect
     * @param width
     * @param height
     * @return
     */
    public static Rect getSmallRect(List<Rect> listRect, int width, int height) {

        // An empty list throws from get(0), and the first Rect is modified and returned as the
        // result.
        Rect rect = listRect.get(0);
        for (Rect r : listRect) {

            if (rect.right < r.right) {
                rect.right = r.right;
            }
            if (rect.bottom < r.bottom) {
                rect.bottom = r.bottom;
            }
        }
        rect.left = 0;
        if (rect.right > width) {
            rect.right = width;
        }
        rect.top = 0;
        if (rect.bottom > height) {
            rect.bottom = height;
        }

        return rect;
    }


    /**
     * 得到 yyyy-MM-dd 格式的出生日期
     * @param noString
     * @return
     */
    public static String getBirthdayFromNo(String noString) {
        // Returns null for null input and an empty string for any trimmed length other than 18 or
        // 15; the digits are not checked. An 18-character input with 19900307 at offsets 6 to 13
        // gives 1990-03-07.
        String birthday = null;
        if (noString != null) {
            noString = noString.trim();
            String yearTemp = null;
            String monthTemp = null;
            String dayTemp = null;
            if (noString.length() == 18) {
                yearTemp = noString.substring(6, 10);
                monthTemp = noString.substring(10, 12);
                dayTemp = noString.substring(12, 14);
            } else if (noString.length() == 15) {
                // A 15-character number holds a two-digit year at offsets 6 to 7, which gets the
                // prefix 19.
                yearTemp = noString.substring(6, 8);
                monthTemp = noString.substring(8, 10);
                dayTemp = noString.substring(10, 12);
                yearTemp = "19" + yearTemp;
            } else {
                return "";
            }
            if (monthTemp.length() == 1) {
                monthTemp = "0" + monthTemp;
            }
            if (dayTemp.length() == 1) {
                dayTemp = "0" + dayTemp;
            }
            birthday = yearTemp + "-" + monthTemp + "-" + dayTemp;
        }
        return birthday;
    }

    /**
     * 得到性别(默认为男)
     * @param noString
     * @return
     */
    public static String getSexFromNo(String noString) {
        // Stays male unless the cleaned string has at least 18 characters and the one at index 16
        // is an even digit.
        String sex = "男";

        if (TextUtils.isEmpty(noString)) {
            return null;
        }

        // Removes separators first so that index 16 refers to the 17th alphanumeric character.
        noString = noString.replaceAll("[^a-zA-Z0-9]+","");
        if (noString.length() > 17) {
            String oddEven = noString.substring(16, 17);
            if (isNumeric(oddEven)
                    && Integer.parseInt(oddEven) % 2 == 0) {
                sex = "女";
            }
        }

        return sex;
    }

    public static boolean isNumeric(String str) {
        // The star also matches an empty string, so isNumeric("") is true.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public static String checkIndentidyNo(String str) {

        String regEx = "[^a-zA-Z0-9]+";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);

        // Removes every run of characters that are not ASCII letters or digits, so "1101 05-19X"
        // becomes "11010519X".
        String tmp = m.replaceAll("");
        Log.i("CardUtils", tmp);

        return tmp;
    }

    /**
     * Weights for the first 17 digits; CORRESPOND maps the weighted sum modulo 11 to the expected
     * 18th character.
     */
    public static final int PERCENTAGE[] = {7, 9,10, 5, 8, 4, 2, 1, 6, 3,7,9,10,5,8,4,2};
    public static final String CORRESPOND[] = { "1", "0", "X" ,"9", "8", "7", "6",
            "5", "4", "3", "2" };

    public String getVerifyNumber(String idcardId)
    {
        String v="";
        //校验和计算过程
        if(!TextUtils.isEmpty(idcardId)&& idcardId.length()>=18 && isNumeric(idcardId.substring(0, 17))) {
            int result = 0;
            for (int i = 0; i < 17; i++) {
                //加权
                int p = Integer.parseInt(idcardId.substring(i, i + 1)) * PERCENTAGE[i];
                result += p;
            }
            //对11取模
            result = result % 11;
            //转换
            v = CORRESPOND[result];
        }else{
            return null;
        }
        return v;
    }

}

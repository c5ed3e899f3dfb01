/*
 * Call rotateImage before resize: the degrees it reads are kept in m_sDegrees, and resize
 * otherwise assumes no turn. resize decodes twice, first only the bounds and then the pixels with
 * a power-of-two sample size. It then scales and rotates the result with a Matrix. rotateImage
 * opens the picture with the Context it is given, while resize uses the constructor's.
 */
package com.midetro.applist.utiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picture scaled down to fit a box and turned upright by its EXIF orientation:
 * rotateImage reads the orientation, resize applies it.
 */
public class BitmapResizer
{
    private final Context m_Context;
    /**
     * Holds 0, 90, 180 or 270 and stays 0 until rotateImage is called.
     */
    private int m_sDegrees = 0;

    public BitmapResizer(Context context)
    {
        m_Context = context;
    }

    /**
     * Reads the picture's EXIF orientation and keeps it for resize.
     * @return the clockwise turn in degrees that makes it upright
     */
    public int rotateImage(Context context, Uri uri) throws IOException
    {
        InputStream in = open(context, uri);
        try
        {
            int sOrientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Mirrored orientations, such as flips and transposes, fall to the default and are
            // treated as no turn.
            switch (sOrientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    m_sDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    m_sDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    m_sDegrees = 270;
                    break;
                default:
                    m_sDegrees = 0;
                    break;
            }
        }
        finally
        {
            in.close();
        }
        return m_sDegrees;
    }

    /**
     * The picture, upright, scaled down (never up) to fit within sMaxWidth x sMaxHeight.
     */
    public Bitmap resize(Uri uri, int sMaxWidth, int sMaxHeight) throws IOException
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = open(m_Context, uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();

        // Sizes as they stand once turned upright.
        boolean bSideways = m_sDegrees == 90 || m_sDegrees == 270;
        int sWidth = bSideways ? options.outHeight : options.outWidth;
        int sHeight = bSideways ? options.outWidth : options.outHeight;
        // A non-positive size means the bounds-only decode could not read the stream.
        if (sWidth <= 0 || sHeight <= 0)
        {
            throw new IOException("not a picture: " + uri);
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving still leaves both sides at least the box:
        // for 4000x3000 into 1000x1000, 2 gives 2000x1500, and 4 would give a 750 height, so it
        // stays 2.
        while (sWidth / (options.inSampleSize * 2) >= sMaxWidth && sHeight / (options.inSampleSize * 2) >= sMaxHeight)
        {
            options.inSampleSize *= 2;
        }
        in = open(m_Context, uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();

        // The factor is relative to the full-size picture, so multiplying by inSampleSize accounts
        // for the shrunken decode: min(1, 0.25, 0.333) x 2 = 0.5 turns 2000x1500 into 1000x750.
        float fScale = Math.min(1f, Math.min((float) sMaxWidth / sWidth, (float) sMaxHeight / sHeight)) * options.inSampleSize;
        Matrix matrix = new Matrix();
        matrix.postScale(fScale, fScale);
        // The rotation is applied after scaling, and the filter flag set to true smooths the
        // scaled pixels.
        matrix.postRotate(m_sDegrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static InputStream open(Context context, Uri uri) throws IOException
    {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null)
        {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }
}

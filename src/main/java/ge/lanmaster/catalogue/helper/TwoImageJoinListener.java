/*
 * Joins two separately loaded images into one side-by-side bitmap in an ImageView. Callers hand
 * getLeftListener and getRightListener to two Volley image requests. Each listener marks its side
 * finished on a bitmap or an error, then calls process. process shows the loading image while
 * either side is pending, the joined bitmap when both arrived, and the error image otherwise.
 * Image fields are cleared after a result is shown but the flags are not reset, so any later
 * response is paired with a null partner and shows the error image.
 */
package ge.lanmaster.catalogue.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class TwoImageJoinListener {
    private Bitmap mLeftImage;
    private ImageLoader.ImageListener mLeftListener;
    private Bitmap mRightImage;
    private ImageLoader.ImageListener mRightListener;
    private ImageView mImageView;
    private int mLoadingRes;
    private int mErrorRes;
    private boolean mLeftExpected;
    private boolean mRightExpected;

    public ImageLoader.ImageListener getLeftListener() {
        return mLeftListener;
    }

    public ImageLoader.ImageListener getRightListener() {
        return mRightListener;
    }

    public TwoImageJoinListener(ImageView pImageView, final Response.ErrorListener pErrorListener, int pLoadingRes, int pErrorRes) {
        mImageView = pImageView;
        mLoadingRes = pLoadingRes;
        mErrorRes = pErrorRes;
        // The loading image is shown right away, before either request answers.
        mImageView.setImageResource(mLoadingRes);
        mLeftExpected = true;
        mRightExpected = true;
        mLeftListener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley first calls onResponse with a null bitmap when the image is not cached;
                // that call is ignored, so the side stays pending.
                if(response.getBitmap() == null){
                    return;
                }
                mLeftExpected = false;
                mLeftImage = response.getBitmap();
                process();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed side counts as finished with no bitmap, so process shows the error
                // image once the other side is finished too.
                mLeftExpected = false;
                process();
                // The view is updated before the error is passed on.
                pErrorListener.onErrorResponse(error);
            }
        };

        mRightListener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if(response.getBitmap() == null){
                    return;
                }
                mRightExpected = false;
                mRightImage = response.getBitmap();
                process();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mRightExpected = false;
                process();
                pErrorListener.onErrorResponse(error);
            }
        };
    }

    private void process() {
        try {
            if(mLeftExpected || mRightExpected){
                mImageView.setImageResource(mLoadingRes);
            } else {
                if(mLeftImage != null && mRightImage != null){
                    // The result is twice the left image's width and as tall as the left image, in
                    // its config, with the right image drawn at x = left width. Example: two
                    // 300x400 images give a 600x400 bitmap. Any part of a larger right image that
                    // falls outside is clipped.
                    Bitmap join = Bitmap.createBitmap(mLeftImage.getWidth() * 2, mLeftImage.getHeight(), mLeftImage.getConfig());
                    Canvas canvas = new Canvas(join);
                    canvas.drawBitmap(mLeftImage, 0, 0, null);
                    canvas.drawBitmap(mRightImage, mLeftImage.getWidth(), 0, null);
                    mImageView.setImageBitmap(join);
                } else {
                    mImageView.setImageResource(mErrorRes);
                }
                // Drops the source bitmaps so this listener no longer holds them.
                mLeftImage = null;
                mRightImage = null;
            }
        } catch (Throwable e){
            mImageView.setImageResource(mErrorRes);
        }
    }
}

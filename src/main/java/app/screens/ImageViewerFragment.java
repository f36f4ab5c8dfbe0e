/*
 * Shows one slide image, filling the fragment's root view, which is an ImageView. The slide and a
 * scale-type string arrive through the argument Bundle built by newInstance, and onCreate unpacks
 * them. onViewCreated turns the string into an ImageView.ScaleType and loads the slide's image URL
 * with Glide, after AppPrefs.appendUiMode has adjusted it. When the slide has a non-empty link, a
 * tap on the image opens it through AppPrefs.
 */
package app.screens;

import app.config.AppPrefs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.w38s.R;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageViewerFragment extends Fragment {
    /**
     * Raw scale-type name from the arguments; onViewCreated maps it to an ImageView.ScaleType.
     */
    private String scaleType;
    private SlideShow.Slide slide;
    private AppPrefs appManager;

    /**
     * Build instances only through this factory: onCreate throws when the fragment has no
     * arguments.
     */
    public static ImageViewerFragment newInstance(String scaleType, SlideShow.Slide slide) {
        Bundle args = new Bundle();
        args.putString("scaleType", scaleType);
        // Slide is Serializable, so it can be put in the Bundle and survive fragment re-creation.
        args.putSerializable("item", slide);
        ImageViewerFragment fragment = new ImageViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appManager = AppPrefs.getInstance(getContext());
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new RuntimeException("Arguments must not be null");
        }
        this.scaleType = arguments.getString("scaleType");
        // The cast holds because newInstance stores a SlideShow.Slide under "item".
        this.slide = (SlideShow.Slide) arguments.getSerializable("item");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast needs the root of fragment_image_gallery to be an ImageView itself.
        ImageView imageView = (ImageView) view;
        // CENTER_CROP is used when the name is null or empty.
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
        if (this.scaleType != null && !this.scaleType.isEmpty()) {
            // The starting value matches none of the cases in the second switch, so a name not
            // listed below falls through to default.
            char c = 65535;
            // The string is first mapped to an index, then the index to the enum. For example
            // "fitXY" gives 5, which gives FIT_XY.
            switch (this.scaleType) {
                case "center":
                    c = 0;
                    break;
                case "centerInside":
                    c = 1;
                    break;
                case "fitCenter":
                    c = 2;
                    break;
                case "fitEnd":
                    c = 3;
                    break;
                case "fitStart":
                    c = 4;
                    break;
                case "fitXY":
                    c = 5;
                    break;
                case "matrix":
                    c = 6;
                    break;
            }
            switch (c) {
                case 0:
                    scaleType = ImageView.ScaleType.CENTER;
                    break;
                case 1:
                    scaleType = ImageView.ScaleType.CENTER_INSIDE;
                    break;
                case 2:
                    scaleType = ImageView.ScaleType.FIT_CENTER;
                    break;
                case 3:
                    scaleType = ImageView.ScaleType.FIT_END;
                    break;
                case 4:
                    scaleType = ImageView.ScaleType.FIT_START;
                    break;
                case 5:
                    scaleType = ImageView.ScaleType.FIT_XY;
                    break;
                case 6:
                    scaleType = ImageView.ScaleType.MATRIX;
                    break;
                default:
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                    break;
            }
        }
        imageView.setScaleType(scaleType);
        Glide.with(requireContext()).load(this.appManager.appendUiMode(this.slide.imageUrl)).into(imageView);
        // The link must be non-null here. An empty link leaves the image without a click listener.
        if (!this.slide.link.isEmpty()) {
            view.setOnClickListener(v -> openLink(v));
        }
    }

    private void openLink(View v) {
        this.appManager.openLink(this.slide.link);
    }

    /**
     * Holds a title plus an ordered list of slides. Each slide is given to a separate
     * ImageViewerFragment.
     */
    public abstract static class SlideShow {
        public String title;
        public ArrayList<Slide> slides = new ArrayList<>();

        /**
         * A slide pairs the image to load with the link a tap opens.
         */
        public static class Slide implements Serializable {
            public String imageUrl;
            public String link;
        }
    }
}

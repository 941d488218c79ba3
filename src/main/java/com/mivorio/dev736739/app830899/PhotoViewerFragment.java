/*
 * Builds one page of the photo viewer and fills it with the photo, title and caption. newInstance
 * packs the asset path, title, caption and caption visibility into the arguments Bundle and passes
 * the loader in directly. onCreateView fills the page from those arguments and asks the
 * ImageLoader for the photo. setCaptionsVisible shows or hides the caption panel. The caption
 * state lives in the arguments so that it outlives the view. captionPanel is non-null only between
 * onCreateView and onDestroyView, and that is how setCaptionsVisible tells whether a view exists.
 */
package com.mivorio.dev736739.app830899;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: a photo with its title and caption.
 */
public class PhotoViewerFragment extends Fragment
{
    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    /**
     * Kept up to date, so a page restored by the fragment manager starts in the last state.
     */
    private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";
    private static final long CAPTION_FADE_MILLIS = 300;

    private ImageLoader imageLoader;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(final String assetPath, final String title,
                                                  final String caption, final boolean captionsVisible,
                                                  final ImageLoader imageLoader)
    {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // The loader is kept in a field, not in the Bundle, so a fragment re-created from its
        // arguments has null here. onCreateView then falls back to the shared instance.
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        View root = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) root.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) root.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = root.findViewById(R.id.caption_panel);
        // The visibility comes from the arguments, so it reflects any setCaptionsVisible call made
        // while no view existed.
        captionPanel.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        // A page restored by the fragment manager was handed no loader.
        if (imageLoader == null)
        {
            imageLoader = ImageLoader.getInstance(getActivity());
        }
        String assetPath = args.getString(ARG_ASSET_PATH);
        ImageView photo = (ImageView) root.findViewById(R.id.photo);
        // Tagging the view with its path lets ThumbnailLoadTask show the decoded photo only if the
        // view still waits for this path when the load finishes.
        photo.setTag(assetPath);
        // loadDrawable returns the cached drawable at once. Otherwise it starts the task and
        // returns null, and the task sets the image later.
        BitmapDrawable drawable = imageLoader.loadDrawable(assetPath, new ThumbnailLoadTask(photo, assetPath));
        if (drawable != null)
        {
            photo.setImageDrawable(drawable);
            // The photo is already shown and no task was started, so the tag is cleared to mark
            // that nothing is pending.
            photo.setTag(null);
        }
        // A long press opens the screen's context menu.
        getActivity().registerForContextMenu(photo);
        return root;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Dropped with the view, so until the next onCreateView, setCaptionsVisible only records
        // the state in the arguments.
        captionPanel = null;
    }

    /**
     * Shows or hides the title and caption, now or, before the view exists, once it does.
     */
    public void setCaptionsVisible(final boolean visible, final boolean animate)
    {
        // Written before the null check, so a call made while the page has no view still takes
        // effect when onCreateView next reads the arguments.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (captionPanel == null)
        {
            return;
        }
        captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (animate)
        {
            // Fades from alpha 0 to 1 when showing and from 1 to 0 when hiding, over
            // CAPTION_FADE_MILLIS.
            Animation fade = visible ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
            fade.setDuration(CAPTION_FADE_MILLIS);
            captionPanel.startAnimation(fade);
        }
    }
}

package com.mivorio.dev736739.app830899;

/**
 * Told when the photo at a position is chosen.
 */
public interface PhotoSelectionListener
{
    /**
     * index is the chosen photo's position in the photo list.
     */
    void onPhotoSelected(int index);
}

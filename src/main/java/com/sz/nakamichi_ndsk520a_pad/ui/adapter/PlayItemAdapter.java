/*
 * Binds playlist rows of CustomFileInfo. A directory row shows its trimmed parent text and a
 * folder icon, a file row shows its file name and a track icon, and each row shows its one-based
 * position. The row whose id equals currentPlayId is drawn selected, and binding that row records
 * its position as currentIndex.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.adapter;

import android.annotation.SuppressLint;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.ndspaef.bean.CustomFileInfo;

import java.util.List;

public class PlayItemAdapter extends BaseQuickAdapter<CustomFileInfo, BaseViewHolder> {

    private int currentPlayId = 11111111;
    private int currentIndex = 0;

    public PlayItemAdapter(int layoutResId, List<CustomFileInfo> data) {
        super(layoutResId, data);
    }

    public int getCurrentPlayId() {
        return currentPlayId;
    }

    /**
     * Does not redraw anything, so rows show the new selection only when they are bound again.
     */
    public void setCurrentPlayId(int currentPlayId) {
        this.currentPlayId = currentPlayId;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, CustomFileInfo item) {
        String parent = item.getParent();
        // Cuts off the text from the last hyphen onward, but only if that hyphen is past the first
        // character. For example, "Album-2" becomes "Album" and "-x" stays as it is.
        if (parent.lastIndexOf("-") > 0) {
            parent = parent.substring(0, parent.lastIndexOf("-"));
        }
        boolean ifChild = item.isIfDir();
        helper.setText(R.id.tv_playlist_text, !ifChild ? item.getFileName() : parent);
        View viewById = helper.getView(R.id.layout_playlist_item);
        boolean selected = this.currentPlayId == item.getId();
        viewById.setSelected(selected);
        if (selected) {
            // currentIndex changes only when the selected row is bound, so it reflects the last
            // selected row that was drawn.
            this.currentIndex = helper.getAdapterPosition();
        }
        helper.setText(R.id.tv_playlist_index, helper.getAdapterPosition() + 1 + "");
        helper.setImageResource(R.id.iv_playlist_icon,ifChild ? R.drawable.ic_dir : R.drawable.music_track_icon);
    }
}

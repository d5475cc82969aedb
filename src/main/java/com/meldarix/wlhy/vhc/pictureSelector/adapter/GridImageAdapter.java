package com.meldarix.wlhy.vhc.pictureSelector.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.entity.PictureButtonItem;
import com.meldarix.wlhy.vhc.pictureSelector.GlideEngine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 已选图片/视频的网格，末尾是“添加”格（未到上限时）。删除在这里从列表里去掉，再通知调用方；
 * 每格下方显示对应 PictureButtonItem 的文字（上传状态、审核状态）。
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    private static final int TYPE_ADD = 1;
    private static final int TYPE_MEDIA = 2;

    private final LayoutInflater inflater;
    private final Context context;
    private final int type;
    private final onItemClickListener listener;
    private ArrayList<LocalMedia> list = new ArrayList<>();
    private List<PictureButtonItem> picList = new ArrayList<>();
    private int selectMax = 9;

    public interface onItemClickListener {
        void onAddPicClick(int type);

        void onDelPicClick(int type, int position);

        void onItemClick(View v, int position, int type);
    }

    public GridImageAdapter(Context context, onItemClickListener listener) {
        this(context, 0, listener);
    }

    public GridImageAdapter(Context context, int type, onItemClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.type = type;
        this.listener = listener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list == null ? new ArrayList<LocalMedia>() : new ArrayList<>(list);
    }

    /** 已选的图片/视频（ArrayList，可直接存入 Bundle） */
    public List<LocalMedia> getData() {
        return list;
    }

    /** The grid position of the picture with that path (its real path when it has one), -1 if none. */
    public int indexOf(String path) {
        for (int i = 0; i < list.size(); i++) {
            LocalMedia media = list.get(i);
            if ((!TextUtils.isEmpty(media.getRealPath()) ? media.getRealPath() : media.getPath()).equals(path)) {
                return i;
            }
        }
        return -1;
    }

    /** Drops from list each picture no longer selected here and each repeated path, keeping its first entry. */
    public void keepSelectedOnce(List<PictureButtonItem> list) {
        Set<String> paths = new HashSet<>();
        for (Iterator<PictureButtonItem> it = list.iterator(); it.hasNext(); ) {
            String path = it.next().getStr_value();
            if (indexOf(path) < 0 || !paths.add(path)) it.remove();
        }
    }

    public void setPicList(List<PictureButtonItem> picList) {
        this.picList = picList == null ? new ArrayList<PictureButtonItem>() : picList;
    }

    @Override
    public int getItemCount() {
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == list.size() ? TYPE_ADD : TYPE_MEDIA;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.iv_media.setImageResource(R.drawable.grid_add);
            holder.iv_del.setVisibility(View.GONE);
            holder.tv_state.setText(R.string.grid_image_add);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddPicClick(type);
                }
            });
            return;
        }
        LocalMedia media = list.get(position);
        String path = !TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getAndroidQToPath()
                : !TextUtils.isEmpty(media.getRealPath()) ? media.getRealPath() : media.getPath();
        holder.iv_media.setImageResource(R.drawable.grid_image);
        GlideEngine.createGlideEngine().loadGridImage(context, path, holder.iv_media);
        String text = position < picList.size() ? picList.get(position).getStr_tv_text() : "";
        if (PictureMimeType.isHasVideo(media.getMimeType())) {
            text = context.getString(R.string.grid_image_video) + (TextUtils.isEmpty(text) ? "" : " " + text);
        }
        holder.tv_state.setText(text);
        holder.iv_del.setVisibility(View.VISIBLE);
        holder.iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && index < list.size()) {
                    list.remove(index);
                    notifyItemRemoved(index);
                    // a full grid had no add cell: it comes back after the last picture
                    if (list.size() == selectMax - 1) {
                        notifyItemInserted(list.size());
                    }
                    notifyItemRangeChanged(index, getItemCount());
                    listener.onDelPicClick(type, index);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, index, type);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_media;
        final TextView iv_del;
        final TextView tv_state;

        ViewHolder(View view) {
            super(view);
            iv_media = view.findViewById(R.id.iv_media);
            iv_del = view.findViewById(R.id.iv_del);
            tv_state = view.findViewById(R.id.tv_state);
        }
    }
}

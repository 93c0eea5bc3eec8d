/*
 * Binds VKInviteBase rows to a RecyclerView. Each row shows the friend's photo through
 * BitmapUtils, the first and last name, and a button whose label and enabled state come from
 * btntext and getInvite. A button click passes the bound position to the OnItemClickListener set
 * by the owning activity. The data list is held by reference through setdata, so the owner can
 * change items in place and then notify the adapter.
 */
package com.jaldedex.jlsdk.MQVKFacebook;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldedex.jlsdk.R;
import com.jaldedex.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class VKInviteAdapter extends RecyclerView.Adapter<VKInviteAdapter.ViewHolder> {
    private Context mcontext;
    private OnItemClickListener onItemClickListener;
    /**
     * The list starts empty so getItemCount is 0 before setdata; setdata with null also counts as
     * 0.
     */
    private List<VKInviteBase> mVkInviteBasesListBase = new ArrayList<>();

    public VKInviteAdapter(Context context) {
        mcontext = context;
    }

    /**
     * Stores the caller's list itself and does not notify observers, so the caller must set or
     * notify the adapter afterwards, as VKInviteActivity does with setAdapter.
     */
    public void setdata(List<VKInviteBase> vkInviteBasesListBase) {
        this.mVkInviteBasesListBase = vkInviteBasesListBase;
    }

    public void setBtn() {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mcontext).inflate(R.layout.item_vk_invite, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A new BitmapUtils is created on every bind to load the photo URL into the head image.
        BitmapUtils bitmapUtils = new BitmapUtils(mcontext);
        bitmapUtils.display(holder.iv_invite_head, mVkInviteBasesListBase.get(position).getPhoto());
        // First and last name are joined without a separator, so "Ivan" and "Petrov" display as
        // "IvanPetrov".
        holder.tv_invite_name.setText(mVkInviteBasesListBase.get(position).getFirst_name() + mVkInviteBasesListBase.get(position).getLast_name());
        holder.btn_invite_button.setText(mVkInviteBasesListBase.get(position).getBtntext());

        if (!mVkInviteBasesListBase.get(position).getInvite()) {
            holder.btn_invite_button.setEnabled(false);
        } else {
            // recycled holders may carry a disabled button
            holder.btn_invite_button.setEnabled(true);
        }
        // Rows bound before a listener is set get no click handler until they are bound again.
        if (onItemClickListener != null) {
            holder.btn_invite_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time, so the listener indexes the
                    // list as it was when this row was bound.
                    onItemClickListener.itemClickListener(position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mVkInviteBasesListBase == null ? 0 : mVkInviteBasesListBase.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {


        private ImageView iv_invite_head;
        private TextView tv_invite_name;
        private Button btn_invite_button;

        public ViewHolder(View view) {
            super(view);
            iv_invite_head = (ImageView) view.findViewById(R.id.iv_invite_head);
            tv_invite_name = (TextView) view.findViewById(R.id.tv_invite_name);
            btn_invite_button = (Button) view.findViewById(R.id.btn_invite_button);
        }
    }

    public interface OnItemClickListener {
        void itemClickListener(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}

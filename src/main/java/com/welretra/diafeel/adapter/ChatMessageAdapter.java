/*
 * Renders chat messages held in a JSONArray and places each one on the left or right layout
 * depending on its sender. The constructor reads the other party's store id from the ChatActivity
 * context. getItemViewType compares each message's "FromStoreId" with that id, and getView
 * inflates the matching layout, then fills in the sender logo, name and content. updateChatData
 * replaces the whole array that getCount and getView read.
 */
package com.welretra.diafeel.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.diafeel.R;
import com.welretra.diafeel.activity.ChatActivity;
import com.welretra.diafeel.util.FontUtil;
import com.welretra.diafeel.util.StringUtils;
import com.welretra.diafeel.util.UILApplication;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageAdapter extends BaseAdapter {

    private JSONArray replyJsonArray;
    private WeakReference<Context> contextref;

    private String toStoreid = "";

    public interface IMsgViewType {
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }

    public ChatMessageAdapter(WeakReference<Context> contextref) {
        this.contextref = contextref;
        replyJsonArray = new JSONArray();
        // The referenced context must be a live ChatActivity at this point; otherwise the cast or
        // the call fails.
        toStoreid = ((ChatActivity) contextref.get()).getToStoreId();
    }

    public void updateChatData(JSONArray replArray) {
        replyJsonArray = replArray;
    }

    @Override
    public int getCount() {
        return replyJsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Stays 0, the left layout, when the message has no "FromStoreId".
        int msgType = 0;
        try {
            String FromStoreId = replyJsonArray.getJSONObject(position).getString("FromStoreId");
            // Messages whose sender matches toStoreid get type 0 and the left layout; every other
            // sender gets type 1 and the right layout.
            if (toStoreid.equals(FromStoreId)) {
                msgType = IMsgViewType.IMVT_COM_MSG;
            } else {
                msgType = IMsgViewType.IMVT_TO_MSG;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgType;
    }

    @Override
    public int getViewTypeCount() {

        // With two types, the list recycles a row only into a position of the same type, so a
        // left-layout row is never reused for a right-side message.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ChatItemView itemview;
        // The layout is chosen only when a row is inflated; reused rows already match the type
        // because of getViewTypeCount.
        if (convertView == null) {
            itemview = new ChatItemView();

            if (type == IMsgViewType.IMVT_COM_MSG) {
                convertView = LayoutInflater.from(contextref.get()).inflate(R.layout.item_chatting_msg_text_left, null);
            } else {
                convertView = LayoutInflater.from(contextref.get()).inflate(R.layout.item_chatting_msg_text_right, null);
            }

            itemview.iv_chat_head = (ImageView) convertView.findViewById(R.id.iv_chat_head);
            itemview.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            itemview.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            convertView.setTag(itemview);
        } else {
            itemview = (ChatItemView) convertView.getTag();
        }

        try {
            // A missing field throws and skips the remaining setters, so later views in the row
            // keep whatever the recycled row showed.
            JSONObject jsondata = replyJsonArray.getJSONObject(position);

            String imageurl = jsondata.getString("FromStoreLogo");

            // An empty logo URL shows the default drawable as the background instead of loading an
            // image; a recycled row drops the image it showed.
            if (imageurl != null && !imageurl.equals("")) {

                DisplayImageOptions options = UILApplication.setOptions(UILApplication.DEGREE_180);

                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(imageurl, itemview.iv_chat_head, options);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(itemview.iv_chat_head);
                itemview.iv_chat_head.setImageDrawable(null);
                itemview.iv_chat_head.setBackgroundResource(R.drawable.ic_load_default);
            }
            itemview.tv_username.setText(jsondata.getString("FromStoreName"));
            // Both fonts are set on every bind, including binds of reused rows.
            FontUtil.setFont(itemview.tv_username, contextref.get(), "fonts/xiyuan.ttf");

            FontUtil.setFont(itemview.tv_chatcontent, contextref.get(), "fonts/xiyuan.ttf");
            String content = jsondata.getString("Content");

            SpannableString codestr = StringUtils.getOrginSign(contextref.get(), content);
            itemview.tv_chatcontent.setText(codestr);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private class ChatItemView {
        ImageView iv_chat_head;
        TextView tv_username;
        TextView tv_sendtime;
        TextView tv_chatcontent;
    }
}

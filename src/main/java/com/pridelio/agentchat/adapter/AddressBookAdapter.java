package com.pridelio.agentchat.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.TIMConversation;
import com.tencent.TIMManager;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.activity.PeopleDetailActivity;
import com.pridelio.agentchat.im.ChatNewActivity;
import com.pridelio.agentchat.im.ImManager;
import com.pridelio.agentchat.responbean.addressbook;
import com.pridelio.agentchat.tools.ToastUtils;

import java.util.HashMap;
import java.util.List;

public class AddressBookAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<addressbook> addressBooks;
    private HashMap<String, addressbook> identifierMap;
    private static long conversationCount = 0;
    private int itemCount = 0;
    private boolean hasUnread;
    public AddressBookAdapter(){

    }
    public AddressBookAdapter(Context context, List<addressbook> items) {
        super();
        inflater = LayoutInflater.from(context);
        this.addressBooks = items;
        this.itemCount = items.size();
        this.identifierMap = new HashMap<>();
        for (addressbook addressBook : items) {
            if (!TextUtils.isEmpty(addressBook.getIdentifier())){
                identifierMap.put(addressBook.getIdentifier(),addressBook);
                ImManager.getInstance().setDisplayName(addressBook.getIdentifier(), addressBook.name);
            }
        }
        updateUnreadCounts();
    }
    @Override
    public int getCount() {
        return addressBooks.size();
    }

    @Override
    public Object getItem(int position) {
        return addressBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 刷新界面，会重新计算未读条数
     * */
    @Override
    public void notifyDataSetChanged() {
        if (identifierMap != null){
            for (addressbook addressBook : addressBooks) {
                if (!TextUtils.isEmpty(addressBook.getIdentifier())){
                    identifierMap.put(addressBook.getIdentifier(),addressBook);
                    ImManager.getInstance().setDisplayName(addressBook.getIdentifier(), addressBook.name);
                }
            }
            updateUnreadCounts();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        AddressBookViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new AddressBookViewHolder();
            convertView = inflater.inflate(R.layout.fragment_people_one_item, null);// 获取每一个item的布局
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.phoneView = (TextView) convertView.findViewById(R.id.phone);
            viewHolder.unreadView = (TextView) convertView.findViewById(R.id.recent_unread_num);
            viewHolder.chatButton = (ImageView) convertView.findViewById(R.id.liaotian);
            viewHolder.callButton = (ImageView) convertView.findViewById(R.id.dianhua);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.lin_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddressBookViewHolder) convertView.getTag();
        }
        System.out.println("-- data:"+String.valueOf(addressBooks.get(position)));
        viewHolder.nameView.setText(addressBooks.get(position).name);
        viewHolder.phoneView.setText(addressBooks.get(position).mobile);
        if(addressBooks.get(position).getSmscount()>0){
            viewHolder.unreadView.setText(addressBooks.get(position).getSmscount()+"");
            viewHolder.unreadView.setVisibility(View.VISIBLE);
            hasUnread = true;
        }else {
            viewHolder.unreadView.setVisibility(View.GONE);
        }
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addressBooks.get(position).group_id == null){
                    System.out.println("-- item 1");

                    Intent intent = new Intent(parent.getContext(), PeopleDetailActivity.class);
                    intent.putExtra("name", addressBooks.get(position).name);
                    intent.putExtra("TITLE","客户详情");
                    intent.putExtra("TYPE", "3");
                    intent.putExtra("id", addressBooks.get(position).id);
                    intent.putExtra("mobile", addressBooks.get(position).mobile);
                    intent.putExtra("area", addressBooks.get(position).area);
                    intent.putExtra("identifier", addressBooks.get(position).identifier);
                    parent.getContext().startActivity(intent);
                }else  if(addressBooks.get(position).group_id.equals("1")){
                    //客户跳转客户详情
                    System.out.println("-- item 2");

                    Intent intent = new Intent(parent.getContext(), PeopleDetailActivity.class);
                    intent.putExtra("name", addressBooks.get(position).name);
                    intent.putExtra("TITLE","客户详情");
                    intent.putExtra("TYPE", "3");
                    intent.putExtra("id", addressBooks.get(position).id);
                    intent.putExtra("mobile", addressBooks.get(position).mobile);
                    intent.putExtra("area", addressBooks.get(position).area);
                    intent.putExtra("address", addressBooks.get(position).address);
                    intent.putExtra("comment", addressBooks.get(position).comment);
                    intent.putExtra("identifier", addressBooks.get(position).identifier);
                    parent.getContext().startActivity(intent);
                }else if(addressBooks.get(position).group_id.equals("2")){
                    System.out.println("-- item 3");

                    Intent intent = new Intent(parent.getContext(), PeopleDetailActivity.class);
                    intent.putExtra("name", addressBooks.get(position).name);
                    intent.putExtra("TITLE","经纪人详情");
                    intent.putExtra("TYPE", "4");
                    intent.putExtra("area", addressBooks.get(position).area);
                    intent.putExtra("id", addressBooks.get(position).id);
                    intent.putExtra("mobile", addressBooks.get(position).mobile);
                    intent.putExtra("address", addressBooks.get(position).address);
                    intent.putExtra("comment", addressBooks.get(position).comment);
                    intent.putExtra("identifier", addressBooks.get(position).identifier);
                    parent.getContext().startActivity(intent);
                }
            }
        });
        viewHolder.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addressBooks.get(position).identifier!=null ){
                    Intent intent = new Intent(parent.getContext(), ChatNewActivity.class);
                    intent.putExtra("chatType", ChatNewActivity.CHAT_TYPE_C2C);
                    intent.putExtra("identifier",addressBooks.get(position).identifier);
                    intent.putExtra("Name",addressBooks.get(position).name);
                    parent.getContext().startActivity(intent);
                }else {
                    ToastUtils.showToast(parent.getContext(),"还没有开通微聊");
                }

            }
        });
        viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addressBooks.get(position).mobile!=null ){
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + addressBooks.get(position).mobile));
                    showCallDialog("提示！","确认拨打电话？","确定","取消",intent,parent.getContext());
                }else {
                    ToastUtils.showToast(parent.getContext(),"电话不能拨打");
                }
            }
        });
        return convertView;
    }
    public void showCallDialog(String title,String message,String sureText,String cancelText,Intent intent,Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(sureText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ToastUtils.showToast(context,"取消拨打电话");
            }
        });
        builder.create().show();
    }
    class AddressBookViewHolder {
        public TextView nameView; //名字
        public TextView phoneView; //号码
        public TextView unreadView; //未读
        public ImageView chatButton; //聊天
        public ImageView callButton; //电话
        public LinearLayout itemLayout;
    }


    /**
     * 更新所有会话的未读条数
     * */
    public void updateUnreadCounts(){
        conversationCount = TIMManager.getInstance().getConversationCount();
        for (long i=0; i<conversationCount; i++){
            TIMConversation con = TIMManager.getInstance().getConversationByIndex(i);
            String iden = con.getPeer();
            long count = con.getUnreadMessageNum();
            if (identifierMap.get(iden)!=null){
                identifierMap.get(iden).setSmscount(count);
            }
        }
        new AddressBookAdapter().notifyDataSetChanged();
    }


}

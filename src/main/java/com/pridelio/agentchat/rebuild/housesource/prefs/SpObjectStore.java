/*
 * Saves any Serializable object in one private SharedPreferences file: putObject writes it with
 * ObjectOutputStream, Base64-encodes the bytes and stores the string under the key, and getObject
 * reverses those steps. Both sides use the same fixed file name, so any instance reads what
 * another wrote.
 */
package com.pridelio.agentchat.rebuild.housesource.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SpObjectStore {

    private String prefName ;
    private Context context ;

    public SpObjectStore(Context context) {
        this.context = context ;
        // The file name is fixed, so every instance shares one store and callers' keys must not
        // clash.
        prefName = "SpObjectUtils" ;
    }

    /**
     * An object that is not Serializable throws NotSerializableException, an IOException, which is
     * caught and printed, so nothing is stored and the caller gets no error.
     */
    public void putObject(String key , Object object) {

        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        //创建字节输出流
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            //创建对象输出流，并封装字节流
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            //将对象写入字节流
            oos.writeObject(object);
            //将字节流编码成base64的字符窜
            String objectStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, objectStr);
            // commit writes before returning, so the calling thread waits for the write.
            editor.commit();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null)
                    baos.close();
                if (oos != null)
                    oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public <T> T getObject(String key,Class<T> clazz) {

        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        Object object = null ;
        // A missing key skips decoding and returns null.
        if (prefs.contains(key)) {
            String objectVal = prefs.getString(key, null);
            byte[] buffer = Base64.decode(objectVal, Base64.DEFAULT);
            //一个字节的输入流
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream ois = null;
            try {  //将字节流传送到对象流
                ois = new ObjectInputStream(bais);
                //从对象流获取对象
                object = ois.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bais != null)
                        bais.close();
                    if (ois != null)
                        ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The cast is not checked here: a stored object of another type throws ClassCastException
        // where the caller assigns the result, and a failed read returns null.
        return (T) object ;
    }

}

/*
 * Keeps favourites as a JSON array in preferiti.json under the app's files directory, each entry
 * holding name, type, a data object, an optional image and an id. add, remove and unliked rewrite
 * the whole file through replace, which also refreshes a static cache that liked reads, while
 * getAll and getCurrent read the file directly. liked and unliked match entries by id plus type,
 * but add rejects a duplicate by name alone.
 */
package it.jalnenix.foreveritalia.localdata;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Preferiti {
  /**
   * Stays null until the first liked call or the first write, then mirrors the last array read by
   * liked or written by replace.
   */
  private static JSONArray cache;
  private static String getFileName(Context ctx){
    return (ctx.getFilesDir().getPath())+"/preferiti.json";
  }

  public JSONObject dati;
  public String nome;
  public String tipo;
  public String immagine;
  public String id;

  public JSONObject toJson() throws JSONException {
    JSONObject json=new JSONObject();
    json.put("nome",nome);
    json.put("tipo",tipo);
    json.put("dati",dati);
    json.put("immagine",immagine);
    // A null id is written as "OLD", the same marker fromJson assigns to entries stored without an
    // id.
    json.put("id",id==null?"OLD":id);
    return json;
  }
  private Preferiti(){}
  public Preferiti(JSONObject dati,String nome,String tipo,String immagine,String id){
    this.dati=dati;
    this.nome=nome;
    this.tipo=tipo;
    this.immagine=immagine;
    this.id=id;
  }
  /**
   * nome, dati and tipo are required, and a missing one throws JSONException; immagine stays null
   * if absent.
   */
  public static Preferiti fromJson(JSONObject in) throws JSONException{
    Preferiti ris=new Preferiti();
    ris.nome=in.getString("nome");
    ris.dati=in.getJSONObject("dati");
    ris.tipo=in.getString("tipo");
    if(in.has("immagine")){
      ris.immagine=in.getString("immagine");
    }
    if(in.has("id")){
      ris.id=in.getString("id");
    }else{
      ris.id="OLD";
    }
    return ris;
  }

  public static boolean liked(Context ctx,String preferitoId,String tipo) throws IOException, JSONException {
    if(cache==null){
      cache=getCurrent(ctx);
    }
    for(int i=0;i<cache.length();i++){
      Preferiti f=fromJson(cache.getJSONObject(i));
      // Compares concatenated strings, e.g. id "7" with tipo "ricetta" gives "7ricetta".
      if((preferitoId+tipo).equals(f.id+f.tipo))return true;
    }
    return false;
  }
  public static synchronized void add(Context ctx, Preferiti p) throws IOException, JSONException {
    JSONArray e=getCurrent(ctx);
    JSONArray out=new JSONArray();
    // The new entry goes first and existing entries follow in stored order; entries without nome
    // are left out of the rewrite.
    out.put(p.toJson());
    boolean trovato=false;
    for(int i=0;i<e.length();i++){
      if(!e.getJSONObject(i).has("nome")){
        continue;
      }
      if(e.getJSONObject(i).getString("nome").equals(p.nome)){
        trovato=true;
      }
      out.put(e.get(i));
    }
    // When the name already exists, only the toast is shown, and the file and cache are unchanged.
    if(!trovato) {
      replace(ctx,out);
      Toast.makeText(ctx, p.nome+" aggiunto ai preferiti", Toast.LENGTH_LONG).show();
    }else{
      Toast.makeText(ctx, "Hai gia' "+p.nome+" nei preferiti", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * num is a position in the stored array; an out-of-range num rewrites the file unchanged.
   */
  public static synchronized void remove(Context ctx,int num) throws IOException, JSONException {
    JSONArray e=getCurrent(ctx);
    JSONArray out=new JSONArray();
    for(int i=0;i<e.length();i++){
      if(i!=num) {
        out.put(e.get(i));
      }
    }
    replace(ctx,out);
  }

  /**
   * A read or parse failure of the file gives an empty list, and entries that fail fromJson are
   * skipped one by one.
   */
  public static List<Preferiti> getAll(Context c){
    JSONArray all=new JSONArray();
    try {
      all=getCurrent(c);
    }catch (IOException e){
      e.printStackTrace();
    }catch (JSONException e){
      e.printStackTrace();
    }
    List<Preferiti> ris=new LinkedList<>();
    for(int i=0;i<all.length();i++){
      try {
        ris.add(fromJson(all.getJSONObject(i)));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return ris;
  }

  private static void replace(Context ctx,JSONArray contenuto) throws IOException {
    File f=new File(getFileName(ctx));
    FileOutputStream fos=new FileOutputStream(f);
    fos.write(contenuto.toString().getBytes());
    fos.close();
    // The cache is updated only after the write and close succeed.
    cache=contenuto;
  }
  public static JSONArray getCurrent(Context ctx) throws IOException, JSONException {
    StringBuilder sb=new StringBuilder();
    byte[] buf=new byte[1024];
    int count=0;
    File f=new File(getFileName(ctx));
    // A missing file means no favourites yet, so an empty array is returned without creating the
    // file.
    if(!f.exists()){
      return new JSONArray();
    }
    FileInputStream fis=new FileInputStream(f);
    while ((count=fis.read(buf,0,1024))!=-1){
      sb.append(new String(buf,0,count));
    }
    fis.close();
    return new JSONArray(sb.toString());
  }

  public static void unliked(Context ctx, String preferitoId, String tipo) throws IOException, JSONException {
    JSONArray current=getCurrent(ctx);
    for(int i=0;i<current.length();i++) {
      Preferiti f = Preferiti.fromJson(current.getJSONObject(i));
      if ((preferitoId + tipo).equals(f.id + f.tipo)) {
        // remove re-reads the file and rewrites it without the entry at position i, updating the
        // cache.
        Preferiti.remove(ctx,i);
      }
    }
  }
}

/*
 * Gathers key-to-object pairs with append and serializes them in toJson. Each value, or each
 * element of an array value, becomes a JSONObject built by reflecting over its class's declared
 * fields. Each field is keyed by its name, or by the JsonFieldAlias value when that annotation is
 * present. Names in execlude are skipped, and toJson clears that list when it finishes.
 */
package valledor.framework.logreport.monitor.collect;

import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json {
  public static final String RESULT = "result";
  public static final String FAIL = "fail";
  public static final String SUCCESS = "success";
  public static final String TEST = "test";
  
  public String TAG = "Json";

  private List<String> execlude = new ArrayList<String>();
  private HashMap<String, Object> map = new HashMap<String, Object>();

  public Json append(String key, Object value) {
    // A repeated key is ignored, so the first value appended wins.
    if (!map.containsKey(key))
      map.put(key, value);
    return this;
  }

  public void fillJsonObject(JSONObject jsonObject, Object object)
      throws Exception {
    // Declared fields only: inherited fields are left out and static fields are included.
    for (Field field : object.getClass().getDeclaredFields()) {
      field.setAccessible(true);
      Object fieldValue = field.get(object);
      String fieldValueStr = "";
      if(fieldValue != null){
        // Fields must hold a String or null; any other type throws ClassCastException to the
        // caller, and null becomes an empty string.
        fieldValueStr = (String)fieldValue;
      }
      String name = field.getName();
      Log.e(TAG," fillJsonObject "+ name +" value --> "+fieldValueStr);
      if (!execlude.contains(name)) {
        Annotation annotation = field.getAnnotation(JsonFieldAlias.class);
        jsonObject
            .put(annotation == null ? name
                : ((JsonFieldAlias) annotation).value(), fieldValueStr);
      }
    }
  }

  public JSONObject getJsonObject(Object object) throws Exception {
    JSONObject jsonObject = new JSONObject();
    fillJsonObject(jsonObject, object);
    return jsonObject;
  }

  public String toJson() throws Exception {
    JSONObject jsonObject = new JSONObject();
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      jsonObject.put(entry.getKey(), getJsonObject(entry.getValue()));
      Object value = entry.getValue();
      // An array is written as a JSONArray of per-element objects, replacing the entry put above.
      if (value instanceof Object[]) {
        Object[] objectArray = (Object[]) value;
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < objectArray.length; i++) {
          jsonArray.put(getJsonObject(objectArray[i]));
        }
        jsonObject.put(entry.getKey(), jsonArray);
      } else {
        jsonObject.put(entry.getKey(), getJsonObject(value));
      }
    }
    execlude.clear();
    return jsonObject.toString();
  }
}

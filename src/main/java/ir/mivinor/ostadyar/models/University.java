/*
 * Stores one university profile as a Sugar ORM record: its ids, display name, image URL, a profile
 * name, and a login username and password. fromJson builds one from a JSON object and returns null
 * if any of its five keys is missing, and updateFrom refreshes the display fields of a stored
 * record from such a parsed copy.
 */
package ir.mivinor.ostadyar.models;

import com.orm.SugarRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class University extends SugarRecord {

    private String profileName;
    /**
     * Neither the constructor, fromJson nor updateFrom touches username or password, so they are
     * set only through their setters and survive a refresh.
     */
    private String username;
    private String password;

    private String univId;
    private String name;
    private String imageUrl;
    private String profId;

    public University() {
    }

    public University(String univId, String name, String imageUrl, String profId, String profileName) {
        this.univId = univId;
        this.name = name;
        this.imageUrl = imageUrl;
        this.profId = profId;
        this.profileName = profileName;
    }

    /**
     * univId is left alone, so the record keeps its university id.
     */
    public void updateFrom(University univ) {
        this.name = univ.name;
        this.imageUrl = univ.imageUrl;
        this.profId = univ.profId;
        this.profileName = univ.profileName;
    }

    public String getUnivId() {
        return univId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getProfId() {
        return profId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProfileName() {
        return profileName;
    }

    public static University fromJson(JSONObject jsonObject) {
        University univ;
        try {
            // The JSON "id" becomes univId and "profName" becomes profileName.
            String id = jsonObject.getString("id");
            String name = jsonObject.getString("name");
            String imageUrl = jsonObject.getString("imageUrl");
            String profId = jsonObject.getString("profId");
            String profName = jsonObject.getString("profName");
            univ = new University(id, name, imageUrl, profId, profName);
        } catch (JSONException e) {
            return null;
        }
        return univ;
    }
}

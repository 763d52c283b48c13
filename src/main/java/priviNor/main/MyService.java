/*
 * Static helpers that keep the app's settings and identity data under fixed keys in the "PriviNor"
 * preferences file, plus one network check. Every getter opens the file and reads one key, falling
 * back to a fixed default when that key was never written. Every setter opens an editor, puts one
 * value and commits before returning. The keys are string literals repeated in each getter/setter
 * pair, so a pair must use identical spelling or the getter will only ever see its default.
 * setSiteUrl also pushes the new address into PhoneWebService.URL_PATH.
 */
package priviNor.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every value here lives in the private "PriviNor" preferences file. Each setter uses commit(),
 * which writes synchronously, so a getter called right after a setter returns the new value.
 */
public class MyService {
    /**
     * Returns true only when there is an active network and it reports itself connected; with no
     * default network getActiveNetworkInfo gives null and this returns false.
     */
    public static  boolean isNetworkAvailable(Context activity) {
        ConnectivityManager connectivity = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network != null && network.isConnected())
            return true;
        else
            return false;
    }

    public static int getShakeLevel(Context myContext)
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor", Context.MODE_PRIVATE);
        // A shake level that was never saved reads as 7.
        return getPrefs.getInt("shakeLevel", 7);
    }
    public static void setShakeLevel(Context myContext , int shakeLevel  )
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);

        SharedPreferences.Editor peditor = getPrefs.edit();

        // The level is stored as given, with no range check, so any int, including negative
        // values, comes back unchanged from getShakeLevel.
        peditor.putInt("shakeLevel",shakeLevel);

        peditor.commit();
    }

    public static Boolean getMusicPlayFlag(Context myContext)
    {

        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor", Context.MODE_PRIVATE);
        // Returns a boxed Boolean, but it is never null here because the default false applies
        // when the key is absent.
        return getPrefs.getBoolean("MusicPlayFlag", false);
    }
    public static void setMusicPlayFlag(Context myContext , Boolean value  )
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);

        SharedPreferences.Editor peditor = getPrefs.edit();

        // value must not be null: putBoolean takes a primitive, so unboxing a null Boolean throws
        // NullPointerException before anything is written.
        peditor.putBoolean("MusicPlayFlag",value);

        peditor.commit();
    }


    public static Boolean getSpeakType(Context myContext)
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor", Context.MODE_PRIVATE);
        // Unlike MusicPlayFlag, this flag defaults to true when never set.
        return getPrefs.getBoolean("speakType", true);
    }
    public static void setSpeakType(Context myContext , Boolean speakFlag  )
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);

        SharedPreferences.Editor peditor = getPrefs.edit();

        // speakFlag must be non-null for the same unboxing reason as in setMusicPlayFlag.
        peditor.putBoolean("speakType",speakFlag);

        peditor.commit();
    }

    public static  String getPhoneNumber(Context myContext)
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);

        // Reads as the empty string until a number is saved, so callers must handle a zero-length
        // result.
        return getPrefs.getString("phoneNumber", "");
    }
    public static void setPhoneNumber(Context myContext , String phoneNumber  )
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);

        SharedPreferences.Editor peditor = getPrefs.edit();

        peditor.putString("phoneNumber",phoneNumber);

        peditor.commit();
    }

    public static  int getTabNo(Context myContext)
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);
        // Defaults to 0 when no tab index has been stored.
        return getPrefs.getInt("TabNo", 0);
    }

    public static void setTabNo(Context myContext , int TabNo  )
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);

        SharedPreferences.Editor peditor = getPrefs.edit();

        peditor.putInt("TabNo",TabNo);

        peditor.commit();


    }

    //NewMessage
    public static  int getNewMessage(Context myContext)
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);
        // Defaults to 0 when no value has been stored under "NewMessage".
        return getPrefs.getInt("NewMessage", 0);
    }

    public static void setNewMessage(Context myContext , int NewMessage  )
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);

        SharedPreferences.Editor peditor = getPrefs.edit();

        peditor.putInt("NewMessage",NewMessage);

        peditor.commit();


    }

    public static  String getSMSCode(Context myContext)
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);
        // Empty string until a code is saved.
        return getPrefs.getString("SMSCode","");
    }

    public static void setSMSCode(Context myContext , String SMSCode  )
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);

        SharedPreferences.Editor peditor = getPrefs.edit();

        peditor.putString("SMSCode",SMSCode);

        peditor.commit();


    }
    public static  String getTempPhoneNumber(Context myContext)
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);
        // Held under its own key, separate from "phoneNumber"; writing one never changes the
        // other.
        return getPrefs.getString("TempPhoneNumber","");
    }

    public static void setTempPhoneNumber(Context myContext , String TempPhoneNumber  )
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);

        SharedPreferences.Editor peditor = getPrefs.edit();

        peditor.putString("TempPhoneNumber",TempPhoneNumber);

        peditor.commit();


    }



    public static  int getPointer(Context myContext)
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);
        // Defaults to 0; the value is stored as given, with no bounds check.
        return getPrefs.getInt("Pointer", 0);
    }

    public static void setPointer(Context myContext , int Pointer  )
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);

        SharedPreferences.Editor peditor = getPrefs.edit();

        peditor.putInt("Pointer",Pointer);

        peditor.commit();


    }

    public static  String getFinalShutDownTime(Context myContext)
    {
        // The pattern yields a four-digit year, two-digit month and day, and a 24-hour clock,
        // formatted in the device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        String currentDateTime = dateFormat.format(date);
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);
        // When nothing was stored, the fallback is the current time, so a first-ever read returns
        // "now" rather than an empty string; the formatting runs on every call even when a stored
        // value exists.
        return getPrefs.getString("finalShutDownTime",currentDateTime);
    }
    public static void setFinalShutDownTime(Context myContext , String dateTime  )
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);

        SharedPreferences.Editor peditor = getPrefs.edit();

        // The string is stored without checking its format, so getFinalShutDownTime returns
        // exactly what was passed, even if it does not follow the getter's pattern.
        peditor.putString("finalShutDownTime",dateTime);

        peditor.commit();
    }

    public static  String getParentPhone(Context myContext)
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);
        // Key is "parent_phone"; empty string when unset.
        return getPrefs.getString("parent_phone","");
    }
    public static void setParentPhone(Context myContext , String parent_phone  )
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);

        SharedPreferences.Editor peditor = getPrefs.edit();

        peditor.putString("parent_phone",parent_phone);

        peditor.commit();
    }

    public static String getParentRelationship(Context myContext)
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);
        // Note the key is "relationship", not prefixed with "parent_" like the neighbouring parent
        // keys.
        return getPrefs.getString("relationship","");
    }
    public static void setParentRelationship(Context myContext , String parent_relationship  )
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);

        SharedPreferences.Editor peditor = getPrefs.edit();

        peditor.putString("relationship",parent_relationship);

        peditor.commit();
    }

    public static  String getParentPhotoPath(Context myContext)
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);
        // Empty string when no photo path has been saved.
        return getPrefs.getString("parent_photo_path", "");
    }

    public static void setParentPhotoPath(Context myContext , String photo_path  )
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);

        SharedPreferences.Editor peditor = getPrefs.edit();

        peditor.putString("parent_photo_path", photo_path);

        peditor.commit();
    }

    public static int getCompanyID(Context myContext)
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor", Context.MODE_PRIVATE);
        // Defaults to 0 when no company id has been stored.
        return getPrefs.getInt("company_id",0);
    }

    public static void setCompanyID(Context myContext , int company_id  )
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);

        SharedPreferences.Editor peditor = getPrefs.edit();

        peditor.putInt("company_id",company_id);

        peditor.commit();
    }

    public static  String getCompanyName(Context myContext)
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);
        // Empty string until a name is saved.
        return getPrefs.getString("companyName","");
    }
    public static void setCompanyName(Context myContext , String companyName  )
    {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor",Context.MODE_PRIVATE);

        SharedPreferences.Editor peditor = getPrefs.edit();

        peditor.putString("companyName",companyName);

        peditor.commit();
    }

    public static String getGCMRegId(Context myContext) {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor", Context.MODE_PRIVATE);
        // Stored under the key "RegId"; empty until a registration id is saved.
        return getPrefs.getString("RegId", "");
    }

    public static void setGCMRegId(Context myContext, String RegId) {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor", Context.MODE_PRIVATE);
        SharedPreferences.Editor peditor = getPrefs.edit();
        peditor.putString("RegId", RegId);
        peditor.commit();
    }

    public static String getSiteUrl(Context myContext) {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor", Context.MODE_PRIVATE);
        // Falls back to a built-in base address when none has been saved.
        return getPrefs.getString("SiteUrl", "Https://s1.example/BabyCareService/");
    }


    public static void setSiteUrl(Context myContext, String SiteUrl) {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor", Context.MODE_PRIVATE);
        SharedPreferences.Editor peditor = getPrefs.edit();
        peditor.putString("SiteUrl", SiteUrl);
        peditor.commit();
        // Runs after the commit so the running process uses the new address at once; the static
        // field lasts only for this process, while the preference survives restarts.
        PhoneWebService.URL_PATH = SiteUrl;
    }


    public static String getSitePhone(Context myContext) {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor", Context.MODE_PRIVATE);
        // Falls back to a fixed built-in number when none has been saved.
        return getPrefs.getString("SitePhone", "0900-000-000");
    }

    public static void setSitePhone(Context myContext, String SitePhone) {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor", Context.MODE_PRIVATE);
        SharedPreferences.Editor peditor = getPrefs.edit();
        peditor.putString("SitePhone", SitePhone);
        peditor.commit();
    }

    public static int getSiteUrlPosition(Context myContext) {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor", Context.MODE_PRIVATE);
        // Kept under its own key; setSiteUrl does not update it, so the two must be set together
        // by callers if they are meant to match.
        return getPrefs.getInt("siteUrlPosition",0);
    }

    public static void setSiteUrlPosition(Context myContext ,int siteUrlPosition) {
        SharedPreferences getPrefs = myContext.getSharedPreferences("PriviNor", Context.MODE_PRIVATE);
        SharedPreferences.Editor peditor = getPrefs.edit();
        peditor.putInt("siteUrlPosition",siteUrlPosition);
        peditor.commit();
    }
}

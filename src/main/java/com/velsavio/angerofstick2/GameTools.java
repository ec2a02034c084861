/*
 * Provides the game's server calls and local storage. Each request method builds a URL from the
 * base address in httpurl plus query values, sends it through httpClientConn, and parses the JSON
 * reply into a status code or string arrays. Leaderboard replies are cached in static arrays for
 * two minutes. The server address, a display name and the activity version persist in
 * SharedPreferences, activity rows in a second preferences file, and downloaded images as PNG
 * blobs in a SQLite table. init must run first so that context and httpurl are set; loadInfo and
 * getAddress can later replace httpurl.
 */
package com.velsavio.angerofstick2;

public class GameTools
{
    /**
     * Result codes compared with the JSON "status" field; OK (0) is the value the leaderboard,
     * activity and address parsers accept as success.
     */
    public static final byte OK = 0;
    public static final byte FAILED = 1;
    public static final byte IDEXISTS = 3;
    public static final byte MODIFY_FAILD = 4;

    public static final byte ACT_NAME = 0;
    public static final byte ACT_EXP = 1;
    public static final byte ACT_PICNAME = 2;

    /**
     * Version of the activity list last received, sent to getgameact.jsp; -1 means none is known.
     * loadInfo and getActivity set it and saveInfo persists it.
     */
    private static int actVersion = -1;
    /**
     * Set true by init and when getActivity receives a fresh list; set false when getActivity
     * falls back to the saved list.
     */
    private static boolean newActInfo = false;
    /**
     * Base address put in front of every request path; while it is empty, each built path starts
     * with "/" and httpClientConn returns "" without sending anything.
     */
    private static String httpurl = "";
    /**
     * initTime is the moment of the last heartbeat call and gameRunTime the total of the gaps
     * between calls.
     */
    private static long initTime = 0;
    private static long gameRunTime = 0;
    /**
     * Needed by the SharedPreferences and SQLite methods, which throw NullPointerException if init
     * has not set it.
     */
    static android.content.Context context;
    /**
     * Cached rows for getNearByeTop; the last row holds the player's rank in column 0.
     */
    private static String[][] top_nearByScore;
    /**
     * Activity rows of four fields each, filled by getActivity or restored by loadActivity.
     */
    static String[][] activities;
    /**
     * Server status values; BUF_ST_NONE (1003) is also what the request wrappers return when the
     * reply cannot be parsed.
     */
    public static final short BUF_ST_SUC = 1000;
    public static final short BUF_ST_BEBOUGHT = 1001;
    public static final short BUF_ST_DEL = 1002;
    public static final short BUF_ST_NONE = 1003;
    public static final short BUF_ST_NOTLOGIN = 1004;
    public static final short BUF_ST_REWARDED = 1005;
    public static final short BUF_ST_DATATOLONG = 1006;
    public static final short BUF_ST_DATATOSHORT = 1007;
    public static final short BUF_ST_NICKNAMETOLONG = 1008;
    public static final short BUF_ST_PARAERROR = 1009;
    public static final short BUF_ST_HAVERECEIVED = 1010;
    public static final short BUF_ST_TOMUCH = 2000;
    public static final short BUF_ST_PHONENUMEXISTS = 1012;

    /**
     * Stores the context and base address. The system property "active_stick.url", when set, takes
     * priority over httpAdr. A failure in HURLEncoder.init is only printed, so setup still
     * continues.
     */
    public static void init(android.content.Context c,String httpAdr)
    {
        newActInfo = true;
        context = c;
        httpurl = System.getProperty("active_stick.url", httpAdr);
        try
        {
            HURLEncoder.init();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Adds the time since the previous call to gameRunTime; the first call only records a start
     * time. Example: calls at 1000 ms and 4000 ms add 3000.
     */
    public static void heartbeat()
    {
        if(initTime != 0)
        {
            gameRunTime += System.currentTimeMillis() - initTime;
        }

        initTime = System.currentTimeMillis();
    }

    /**
     * Shared between the calling thread and the worker that httpClientConn starts; conOver is
     * volatile so the waiting loop sees the worker's write.
     */
    static String content = "";
    static volatile boolean conOver = false;

    // Runs the request on a worker thread and spins until it has finished, one request at a time.
    protected static synchronized String httpClientConn(final String path)
    {
        String result = "";
        // Requests are refused without a thread when the path lacks a scheme, for example when
        // httpurl is empty.
        if(!path.startsWith("http"))
        {
            return result;
        }
        // Cleared before the worker starts so that a previous request's reply cannot be returned.
        conOver = false;
        content = "";
        boolean sended = false;
        // The sended flag makes the first pass start exactly one worker; later passes only poll
        // conOver, so the wait lasts as long as HttpContent, which its 15-second connect and read
        // timeouts limit.
        while(true)
        {
            if(!sended)
            {
                sended = true;
                new Thread()
                {
                    public void run()
                    {
                        content = HttpContent(path);
                        conOver = true;
                    }
                }.start();
            }
            if(conOver)
            {
                break;
            }
        }
        // The worker writes content before it sets conOver, so reading content after seeing true
        // gets the finished reply.
        result = content;
        return result;
    }

    /**
     * Sends a POST with no body, since all parameters travel in the query string. It reads the
     * reply only on status 200 and returns "" on any other status or on an exception.
     */
    public static String HttpContent(String url)
    {
        java.net.HttpURLConnection conn = null;
        String line = "";
        String content = "";
        java.net.URL address_url;
        try
        {
            address_url = new java.net.URL(url);
            conn = (java.net.HttpURLConnection)address_url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if(conn.getResponseCode() == 200)
            {
                java.io.InputStream in = conn.getInputStream();
                java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(in, "UTF-8"));
                while((line = br.readLine()) != null)
                {
                    // Line breaks are dropped, which does not affect the JSON the callers parse.
                    content += line;
                }
                br.close();
            }
        }
        catch(java.net.MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch(java.io.IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(conn != null)
            {
                conn.disconnect();
            }
        }
        return content;
    }

    /**
     * Posts a fixed form body and returns the reply text read in the default charset, or null if
     * any step throws.
     */
    public String executeHttpPost(String address)
    {
        String result = null;
        java.net.HttpURLConnection connection = null;
        java.io.InputStreamReader inputReader = null;
        try
        {
            java.net.URL url = new java.net.URL(address);
            connection = (java.net.HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Charset", "utf-8");
            java.io.DataOutputStream dop = new java.io.DataOutputStream(connection.getOutputStream());
            dop.writeBytes("token=jdoe");
            dop.flush();
            dop.close();
            inputReader = new java.io.InputStreamReader(connection.getInputStream());
            java.io.BufferedReader bufferedReader = new java.io.BufferedReader(inputReader);
            StringBuffer strBuffer = new StringBuffer();
            String line = null;
            while((line = bufferedReader.readLine()) != null)
            {
                strBuffer.append(line);
            }
            result = strBuffer.toString();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(connection != null)
            {
                connection.disconnect();
            }
            if(inputReader != null)
            {
                try
                {
                    inputReader.close();
                }
                catch(java.io.IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Percent-encodes a query value as UTF-8; for example, "a b&c" becomes "a+b%26c". A null value
     * stays null, so string concatenation puts the text "null" into the URL.
     */
    private static String encodeParam(String value)
    {
        if(value == null)
        {
            return null;
        }
        try
        {
            return java.net.URLEncoder.encode(value, "UTF-8");
        }
        catch(java.io.UnsupportedEncodingException e)
        {
            return value;
        }
    }

    /**
     * Native overloads such as this one share a name with the Java request method that follows
     * them; their implementations are not in Java.
     */
    public static native void regist(int rtnState);

    /**
     * Returns the reply's "status". An empty or malformed reply makes the JSONObject constructor
     * throw, so BUF_ST_NONE is returned instead.
     */
    public static int regist(String userName,String psw)
    {
        String path = httpurl + "/regist.jsp?userName="+encodeParam(userName)+"&psw="+encodeParam(psw);
        String rtnCode = httpClientConn(path);
        int state = BUF_ST_NONE;
        try
        {
            state = new org.json.me.JSONObject(rtnCode).getInt("status");
        }
        catch(org.json.me.JSONException e)
        {
            e.printStackTrace();
        }
        return state;
    }

    public static native void fastregist(String userId,String psw);

    private static long preFastRegist = 0;

    /**
     * Returns the "userId" the server assigns, or "" when the reply is missing or malformed.
     */
    public static String fastregist()
    {
        preFastRegist = System.currentTimeMillis();
        String path = httpurl + "/fastregist.jsp";
        org.json.me.JSONObject obj;
        String userId = "";
        String rtnCode = httpClientConn(path);
        try
        {
            obj = new org.json.me.JSONObject(rtnCode);
            userId = obj.getString("userId");
        }
        catch(org.json.me.JSONException e)
        {
            e.printStackTrace();
        }
        return userId;
    }

    public static native void setNickname(int state);

    public static int setNickname(String userName,String psw,String nickName)
    {
        // The nickname goes through HURLEncoder.encode and is appended as is, not through
        // encodeParam.
        nickName = HURLEncoder.encode(nickName);
        String path = httpurl + "/nickname.jsp?userName="+encodeParam(userName)+"&psw="+encodeParam(psw)+"&nickName="+nickName;
        String rtnCode = httpClientConn(path);
        int state = BUF_ST_NONE;
        try
        {
            state = new org.json.me.JSONObject(rtnCode).getInt("status");
        }
        catch(org.json.me.JSONException e)
        {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Sends only the phone number, with no user name or password, and returns the reply status or
     * BUF_ST_NONE.
     */
    public static int setPhoneNum(String phonenum)
    {
        String path = httpurl + "/setphonenum.jsp?phonenum="+encodeParam(phonenum);
        String rtnCode = httpClientConn(path);
        int state = BUF_ST_NONE;
        try
        {
            state = new org.json.me.JSONObject(rtnCode).getInt("status");
        }
        catch(org.json.me.JSONException e)
        {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Returns true only when an active network exists and reports itself available.
     */
    private static boolean isOpenNetwork(android.content.Context context)
    {
        android.net.ConnectivityManager connManager = (android.net.ConnectivityManager)context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        return connManager.getActiveNetworkInfo() != null ? connManager.getActiveNetworkInfo().isAvailable() : false;
    }

    /**
     * Returns -2 when offline or when the reply cannot be read. Otherwise it parses the text
     * between "data:" and the first "}" in the reply: "{status:0,data:15}" yields 15. A "}" before
     * "data:" or a space after the colon makes parsing fail, which also gives -2.
     */
    public static int getDay(AngerOfStick2Activity act)
    {
        String path = httpurl + "/getDTime.jsp";
        if(!GameTools.isOpenNetwork(act))
        {
            return -2;
        }
        String result = httpClientConn(path);
        int retCode = -2;

        int tmpi = result.indexOf("data:");
        if(tmpi != -1)
        {
            int tmpi2 = result.indexOf("}");
            if(tmpi2 >= 0 && tmpi2 >= tmpi + "data:".length())
            {
                String cld1 = result.substring(tmpi + "data:".length(), tmpi2);
                try
                {
                    retCode = Integer.parseInt(cld1);
                }
                catch(Exception e)
                {
                }
            }
        }
        return retCode;

    }

    public static native void login(String[] data);

    /**
     * Returns {status, nickname, clogincount} as strings. The status is read first, so it survives
     * when a later field is missing, and the remaining slots then stay "".
     */
    public static String[] login(String userName,String psw)
    {
        String path = httpurl + "/login.jsp?userName="+encodeParam(userName)+"&psw="+encodeParam(psw);

        String cld = "";
        String cNickName = "";
        String rtnCode = httpClientConn(path);
        org.json.me.JSONObject obj;
        int state = BUF_ST_NONE;
        try
        {
            obj = new org.json.me.JSONObject(rtnCode);
            state = obj.getInt("status");

            cNickName = obj.getString("nickname");
            cld = obj.getString("clogincount");
            // The server may send the literal text "null" for no nickname, and this becomes "".
            // Non-empty names are decoded with HURLEncoder.readUTF, and a decoding failure keeps
            // the raw text.
            if(cNickName.equals("null"))
            {
                cNickName = "";
            }
            if(cNickName != null && !cNickName.equals(""))
            {
                try
                {
                    cNickName = HURLEncoder.readUTF(cNickName);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch(org.json.me.JSONException e)
        {
            e.printStackTrace();
        }
        String[] datas = new String[3];
        // The status is stored as decimal text, for example "1003" when the reply could not be
        // parsed.
        datas[0] = state + "";
        datas[1] = cNickName;
        datas[2] = cld;
        return datas;
    }

    public static native void getReward(int state);

    /**
     * Claims a reward; CLD is sent as a plain number and the reply status is returned.
     */
    public static int getReward(String userName,String psw,int CLD)
    {
        String path = httpurl + "/getReward.jsp?userName="+encodeParam(userName)+"&psw="+encodeParam(psw)+"&CLD="+CLD;
        String rtnCode = httpClientConn(path);
        int state = BUF_ST_NONE;
        try
        {
            state = new org.json.me.JSONObject(rtnCode).getInt("status");
        }
        catch(org.json.me.JSONException e)
        {
            e.printStackTrace();
        }
        return state;
    }

    private static long preUploadDataTime = 0;

    public static native void uploadData(int state);

    /**
     * Uploads the score and save data for slot gamePart, sent as "index". The data is encrypted
     * with HURLEncoder.encrypt and appended without encodeParam. Returns the reply status.
     */
    public static int uploadData(String userName,String psw,int score,String gameData,int gamePart)
    {
        preUploadDataTime = System.currentTimeMillis();
        gameData = HURLEncoder.encrypt(gameData);
        String path = httpurl + "/upload.jsp?userName="+encodeParam(userName)+"&psw="+encodeParam(psw)+"&score="+score+"&gameData="+gameData+"&index="+gamePart;
        String rtnCode = httpClientConn(path);
        int state = BUF_ST_NONE;
        try
        {
            state = new org.json.me.JSONObject(rtnCode).getInt("status");
        }
        catch(org.json.me.JSONException e)
        {
            e.printStackTrace();
        }
        return state;
    }

    public static native void loadGameData(String[] data);

    /**
     * Returns {status, score, decrypted game data} for slot gamePart. If decryption throws, slot 2
     * keeps the encrypted text; a missing field leaves its slot "".
     */
    public static String[] loadGameData(String userName,String psw,int gamePart)
    {
        String path = httpurl + "/loaddata.jsp?userName="+encodeParam(userName)+"&psw="+encodeParam(psw)+"&index="+gamePart;
        String rtnCode = httpClientConn(path);
        int state = BUF_ST_NONE;
        String cScore = "";
        String cData = "";
        org.json.me.JSONObject obj;
        try
        {
            obj = new org.json.me.JSONObject(rtnCode);
            state = obj.getInt("status");
            cScore = obj.getString("score");
            cData = obj.getString("gamedata");
            if(cData != null && !cData.equals(""))
            {
                try
                {
                    cData = HURLEncoder.decrypt(cData);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch(org.json.me.JSONException e)
        {
            e.printStackTrace();
        }
        String[] datas = new String[3];
        datas[0] = state + "";
        datas[1] = cScore;
        datas[2] = cData;
        return datas;
    }

    /**
     * getNearTopTime is when the cache was filled, and nearScoreIndex is the next row to hand out.
     */
    private static long getNearTopTime = 0;
    private static int nearScoreIndex = 0;

    /**
     * Hands out one cached row per call. The cache holds the data rows plus a trailing rank row,
     * and the cursor can reach that last row. Example: plen 4 and 12 fields give 3 data rows and 4
     * rows in all. Calls within two minutes then return rows 0, 1, 2 and finally the rank row,
     * after which the next call fetches again.
     */
    public static String[] getNearByeTop(int minscore,int isOfVelsaVio,boolean rndGameData,int index)
    {
        String tmp[] = null;
        // Within two minutes of the last request, hand out the next cached row instead of asking again
        if(top_nearByScore != null && System.currentTimeMillis() - getNearTopTime < 1000 * 60 * 2 && nearScoreIndex + 1 < top_nearByScore.length)
        {
            nearScoreIndex++;
            tmp = top_nearByScore[nearScoreIndex];
        }
        else
        {
            // The fetch time is recorded before the request, and the cache is cleared so that a
            // failed reply leaves nothing to hand out.
            nearScoreIndex = 0;
            getNearTopTime = System.currentTimeMillis();
            top_nearByScore = null;
            // With rndGameData set, the request also asks for save slot index via flag=RG.
            String path = httpurl + "/TNScore.jsp?score="+minscore+"&inv="+isOfVelsaVio;
            if(rndGameData)
            {
                path += "&flag=RG&dataIndex="+index;
            }

            String rtnCode = httpClientConn(path);
            try
            {
                int state = -1;
                String data = "";
                String datas[] = null;
                org.json.me.JSONObject obj;
                obj = new org.json.me.JSONObject(rtnCode);
                state = obj.getInt("status");
                if(state == OK)
                {
                    data = "";
                    int plen = obj.getInt("plen");
                    if(plen > 0)
                    {
                        data = obj.getString("data");
                        datas = data.split("_");
                        // Integer division drops an incomplete last row; 13 fields with plen 4
                        // give 3 rows. String.split also removes trailing empty fields, which can
                        // reduce the count.
                        int topSum = datas.length/plen;
                        if(topSum > 0)
                        {
                            // One extra row is allocated to carry the rank; only its column 0 is
                            // ever filled.
                            top_nearByScore = new String[topSum + 1][plen];
                            for(int i = 0;i < topSum;i++)
                            {
                                for(int j = 0;j < plen;j++)
                                {
                                    // The last two columns are decrypted. Empty fields are stored
                                    // as "", and a decryption failure leaves the cell null.
                                    if(j == plen - 2 || j == plen - 1)
                                    {
                                        if(datas[i * plen + j].equals(""))
                                        {
                                            top_nearByScore[i][j] = datas[i * plen + j];
                                            continue;
                                        }

                                        try
                                        {
                                            datas[i * plen + j] = HURLEncoder.decrypt(datas[i * plen + j]);
                                            top_nearByScore[i][j] = datas[i * plen + j];
                                        }
                                        catch(Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    else
                                    {
                                        top_nearByScore[i][j] = datas[i * plen + j];
                                    }
                                }
                            }
                        }
                    }
                    int myRank = obj.getInt("myRank");
                    // When there are no data rows, a single three-column row is created to hold
                    // only the rank.
                    if(top_nearByScore == null || top_nearByScore.length == 0)
                    {
                        top_nearByScore = new String[1][3];
                    }
                    top_nearByScore[top_nearByScore.length - 1][0] = myRank + "";
                }
            }
            catch(org.json.me.JSONException e1)
            {
                e1.printStackTrace();
            }
            // If the status was not OK or parsing failed, the cache is null and the method returns
            // null.
            if(top_nearByScore != null && nearScoreIndex < top_nearByScore.length)
            {
                tmp = top_nearByScore[nearScoreIndex];
            }
        }
        return tmp;
    }

    /**
     * Cached full leaderboard and the time it was fetched.
     */
    static String[][] topData = null;
    private static long preGetTopTime = 0;

    public static native void getTop(String[][] data);

    /**
     * Any call within two minutes of the last fetch returns the cached table whatever the
     * arguments, so a different startIndex or len in that window gets the earlier rows. The result
     * has the same layout as getNearByeTop: data rows followed by a rank row.
     */
    public static String[][] getTop(String userID,String psw,int startIndex,int len,boolean rndGameData,int index)
    {
        if(topData != null && System.currentTimeMillis() - preGetTopTime < 1000 * 60 * 2)
        {
            return topData;
        }
        preGetTopTime = System.currentTimeMillis();
        topData = null;
        String path = httpurl + "/top.jsp?userName="+encodeParam(userID)+"&psw="+encodeParam(psw)+"&startIndex="+startIndex+"&len="+len;
        if(rndGameData)
        {
            path += "&flag=RG&dataIndex="+index;
        }

        String rtnCode = httpClientConn(path);
        try
        {
            int state = -1;
            String data = "";
            String datas[] = null;
            org.json.me.JSONObject obj;
            obj = new org.json.me.JSONObject(rtnCode);
            state = obj.getInt("status");
            if(state == OK)
            {
                data = "";
                int plen = obj.getInt("plen");
                if(plen > 0)
                {
                    data = obj.getString("data");
                    datas = data.split("_");
                    int topSum = datas.length/plen;
                    if(topSum > 0)
                    {
                        topData = new String[topSum + 1][plen];
                        for(int i = 0;i < topSum;i++)
                        {
                            for(int j = 0;j < plen;j++)
                            {
                                // Empty fields are skipped, so their cells stay null.
                                if(datas[i * plen + j].equals(""))
                                {
                                    continue;
                                }
                                // The last column is decrypted and the one before it is decoded
                                // with readUTF; other columns are copied as they are.
                                if(j == plen - 1)
                                {
                                    try
                                    {
                                        topData[i][j] = HURLEncoder.decrypt(datas[i * plen + j]);
                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {
                                    if(j == plen - 2)
                                    {
                                        topData[i][j] = HURLEncoder.readUTF(datas[i * plen + j]);
                                    }
                                    else
                                    {
                                        topData[i][j] = datas[i * plen + j];
                                    }
                                }
                            }
                        }
                    }
                }
                int myRank = obj.getInt("myRank");
                if(topData == null || topData.length == 0)
                {
                    topData = new String[1][3];
                }
                // The rank always goes in column 0 of the final row.
                topData[topData.length - 1][0] = myRank + "";
            }
        }
        catch(org.json.me.JSONException e1)
        {
            e1.printStackTrace();
        }
        return topData;
    }

    /**
     * Searches users by nickname and parses the reply like getTop, but never caches. The nickname
     * is encrypted before it is sent, and empty fields are still passed to decrypt and readUTF.
     */
    public static String[][] getUsers(String userID,String psw,String nickName,boolean rndGameData,int index)
    {
        String data = "";
        String datas[] = null;
        org.json.me.JSONObject obj;
        int state;
        // This local hides the static topData, so getTop's cache is left untouched.
        String[][] topData = null;
        nickName = HURLEncoder.encrypt(nickName);
        String path = httpurl + "/getusers.jsp?userName="+encodeParam(userID)+"&psw="+encodeParam(psw)+"&nickName="+nickName;
        if(rndGameData)
        {
            path += "&flag=RG&dataIndex="+index;
        }

        String rtnCode = httpClientConn(path);

        try
        {
            obj = new org.json.me.JSONObject(rtnCode);
            state = obj.getInt("status");
            if(state == OK)
            {
                data = "";
                int plen = obj.getInt("plen");
                if(plen > 0)
                {
                    data = obj.getString("data");
                    datas = data.split("_");
                    int topSum = datas.length/plen;
                    if(topSum > 0)
                    {
                        topData = new String[topSum + 1][plen];
                        for(int i = 0;i < topSum;i++)
                        {
                            for(int j = 0;j < plen;j++)
                            {
                                if(j == plen - 1)
                                {
                                    try
                                    {
                                        topData[i][j] = HURLEncoder.decrypt(datas[i * plen + j]);
                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {
                                    if(j == plen - 2)
                                    {
                                        topData[i][j] = HURLEncoder.readUTF(datas[i * plen + j]);
                                    }
                                    else
                                    {
                                        topData[i][j] = datas[i * plen + j];
                                    }
                                }
                            }
                        }
                    }
                }
                int myRank = obj.getInt("myRank");
                if(topData == null || topData.length == 0)
                {
                    topData = new String[1][3];
                }
                topData[topData.length - 1][0] = myRank + "";
            }
        }
        catch(org.json.me.JSONException e)
        {
            e.printStackTrace();
        }

        return topData;

    }

    /**
     * Display name, replaced by getAddress or loadInfo.
     */
    static String centerName = "\u012c\ufffd\ufffd";

    /**
     * Asks the server at httpad, not httpurl, for the game server. On OK it replaces httpurl with
     * the decrypted "address" and centerName with the readUTF-decoded "name", then persists both.
     * An exception from either decoding step skips saveInfo.
     */
    public static void getAddress(String httpad)
    {
        String path = httpad + "/getgameAdd.jsp";
        String rtnCode = httpClientConn(path);
        org.json.me.JSONObject obj;
        try
        {
            obj = new org.json.me.JSONObject(rtnCode);
            int state = obj.getInt("status");
            if(state == OK)
            {
                centerName = obj.getString("name");
                httpurl = obj.getString("address");
                if(httpurl != null && !httpurl.equals(""))
                {
                    httpurl = HURLEncoder.decrypt(httpurl);
                }
                if(centerName != null && !centerName.equals(""))
                {
                    centerName = HURLEncoder.readUTF(centerName);
                }
                saveInfo();
            }
        }
        catch(org.json.me.JSONException e)
        {
            e.printStackTrace();
        }
        catch(Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Requests activities newer than actVersion. The finally block runs whatever the outcome: it
     * stores any "version" and persists it, then either keeps a fresh list or restores the saved
     * one. The return comes after finally, so it hands back the restored list when the fetch
     * yielded nothing.
     */
    public static String[][] getActivity()
    {
        activities = null;
        String path = httpurl + "/getgameact.jsp?version="+actVersion;
        String rtnCode = httpClientConn(path);
        org.json.me.JSONObject obj = null;
        int state;
        int i,j;
        String data;
        String tmp[];
        String curTime = null;
        try
        {
            obj = new org.json.me.JSONObject(rtnCode);
            state = obj.getInt("status");
            if(state == OK)
            {
                data = obj.getString("data");
                data  = HURLEncoder.decrypt(data);
                // Fields are split on "#" and grouped by four; 9 fields give 2 rows with the last
                // field ignored, and fewer than 4 fields leave activities null.
                tmp = data.split("#");
                // Each activity takes four consecutive fields
                if(tmp.length >= 4)
                {
                    activities = new String[tmp.length / 4][4];
                    for(i = 0;i < activities.length;i++)
                    {
                        for(j = 0;j < 4;j++)
                        {
                            activities[i][j] = HURLEncoder.readUTF(tmp[i*4 + j]);
                        }
                    }
                }
            }
        }
        catch(org.json.me.JSONException e2)
        {
            e2.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(obj != null)
            {
                try
                {
                    curTime = obj.getString("curtime");
                }
                catch(org.json.me.JSONException e)
                {
                    e.printStackTrace();
                }

                if(curTime != null && !curTime.equals(""))
                {
                    try
                    {
                        curTime  = HURLEncoder.decrypt(curTime);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                try
                {
                    // The version is taken from any parsable reply, even one whose status is not
                    // OK.
                    actVersion = obj.getInt("version");
                }
                catch(org.json.me.JSONException e)
                {
                    e.printStackTrace();
                }
            }
            saveInfo();
            if(activities != null)
            {
                // A fresh list empties the image table, so getBitMap downloads images again on
                // demand.
                clearAllBitmap();
                newActInfo = true;
                saveActivity();
            }
            else
            {
                newActInfo = false;
                // Restores the saved list, which is a zero-length array rather than null when
                // nothing was saved.
                loadActivity();
            }
        }

        return activities;
    }

    /**
     * Returns the decrypted "time". It keeps the encrypted text if decryption throws and returns
     * "" if the reply cannot be parsed.
     */
    public static String getTime()
    {
        String path = httpurl + "/getTime.jsp";
        String rtnCode = httpClientConn(path);

        org.json.me.JSONObject obj = null;

        String time = "";
        try
        {
            obj = new org.json.me.JSONObject(rtnCode);
            time = obj.getString("time");

            try
            {
                time  = HURLEncoder.decrypt(time);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        catch(org.json.me.JSONException e2)
        {
            e2.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * TB_NAME and its two columns form the image table in database DB_NAME; DB and DB_ACT name the
     * preferences files used for server info and activities.
     */
    static final String TB_NAME = "ImageForact";
     static final String ImageKey = "imgName";
     static final String ImageData = "imgData";
     private static android.database.sqlite.SQLiteDatabase db;
     static final String DB_NAME = "gameonlinedata";
     static final String DB = "gameTInfo";
     static final String DB_ACT = "gameACTnfo"; 

   /**
    * Opens database version 1 through a new helper on each call and stores it in db. Its onCreate
    * does nothing, so the image table is created here when tabIsExist reports it missing.
    */
   public static void createDB()
   {
       android.database.sqlite.SQLiteOpenHelper soh = new android.database.sqlite.SQLiteOpenHelper(context,DB_NAME,null,1)
       {
           public void onCreate(android.database.sqlite.SQLiteDatabase sqLiteDatabase)
           {
           }

           public void onUpgrade(android.database.sqlite.SQLiteDatabase sqLiteDatabase,int oldVersion,int newVersion)
           {
               android.util.Log.w("","");
           }
       };

       db = soh.getReadableDatabase();
       if(!tabIsExist(TB_NAME))
       {
           String sql = "create table "+TB_NAME+" (imgName,imgData, BLOB ) ";
           db.execSQL(sql);
       }
   }

    /**
     * The result is whether a count query on TB_NAME runs; any exception, such as a missing table,
     * gives false. A null name or an unopened db returns false at once.
     */
    public static boolean tabIsExist(String tabName)
    {
        boolean result = false;
        if(tabName == null || db == null)
        {
            return false;
        }
        try
        {
            String sql = "select count(*) as c from " + TB_NAME;
            android.database.Cursor cursor = db.rawQuery(sql, null);
            if(cursor.moveToNext())
            {
                result = true;
            }
            cursor.close();
        }
        catch (Exception e)
        {}
        return result;
    }

    /**
     * Removes every cached image row and then closes the connection.
     */
    private static void clearAllBitmap()
    {
       createDB();
       db.delete(TB_NAME,null,null);
       db.close();
    }

    /**
     * Compresses the bitmap to PNG, a lossless format that ignores the quality value of 100, and
     * inserts a new row under bitName. It then closes db and sets it to null so the next call
     * reopens it through createDB.
     */
    private static void saveBitMap(android.graphics.Bitmap bit ,String bitName)
    {
        createDB();
        if(db == null)
        {
            return;
        }
        context.getContentResolver();
        android.content.ContentValues values = new android.content.ContentValues();
        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        bit.compress(android.graphics.Bitmap.CompressFormat.PNG,100,baos);
        byte[] data = baos.toByteArray();

        values.put(ImageKey, bitName);
        values.put(ImageData, data);
        if(db != null)
        {
            db.insert(TB_NAME,null, values);
            db.close();
            db = null;
        }
    }

    /**
     * Returns the first row whose name matches, passed as a bound argument, decoded to a Bitmap;
     * returns null if there is no row. The database is closed afterwards.
     */
    private static android.graphics.Bitmap loadABitmap(String bitName)
    {
        android.graphics.Bitmap bit = null;
        createDB();
        if(db == null)
        {
            return null;
        }
        android.database.Cursor cursor = db.rawQuery("select * from " + TB_NAME + " where " + ImageKey + "=?", new String[]{String.valueOf(bitName)}) ;
        if(cursor.moveToNext())
        {
           byte[] in = cursor.getBlob(cursor.getColumnIndex(ImageData));
           bit = android.graphics.BitmapFactory.decodeByteArray(in, 0, in.length);
        }
        cursor.close();
        db.close();
        db = null;
        return bit;
    }

    /**
     * Flattens activities into keys. For example, 2 rows of 4 give actCount=2, act_0_count=4,
     * act_0_0 through act_0_3, and likewise for row 1. Null cells are stored as "".
     */
    private static void saveActivity()
    {
        android.content.SharedPreferences sp = context.getSharedPreferences(DB_ACT,android.content.Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sp.edit();
        editor.putInt("actCount",activities == null ? 0:activities.length);
        int i,j;
        if(activities != null)
        {
            for( i = 0;i < activities.length;i++)
            {
                editor.putInt("act_"+i+"_count",activities[i] == null ? 0:activities[i].length);
                if(activities[i] != null)
                {
                    for( j = 0;j < activities[i].length;j++)
                    {
                        editor.putString("act_"+i+"_"+j,activities[i][j] == null ? "":activities[i][j]);
                    }
                }
            }
        }
         editor.commit();
    }

    /**
     * Rebuilds activities from the keys saveActivity wrote, with missing counts read as 0 and
     * missing cells as "".
     */
    private static void loadActivity()
    {
        android.content.SharedPreferences sp = context.getSharedPreferences(DB_ACT,android.content.Context.MODE_PRIVATE);
        int i,j,count;
        count = sp.getInt("actCount",0);
        activities = new String[count][];
        for( i = 0;i < count;i++)
        {
            j = sp.getInt("act_"+i+"_count",0);
            activities[i] = new String[j];
            for( j = 0;j < activities[i].length;j++)
            {
                activities[i][j] = sp.getString("act_"+i+"_"+j,"");
            }
        }
    }

    /**
     * Stores httpurl and centerName encrypted under "a" and "n", and actVersion as an int, in the
     * DB preferences file.
     */
    public static void saveInfo()
    {
        android.content.SharedPreferences sp = context.getSharedPreferences(DB,android.content.Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sp.edit();
        editor.putString("a",HURLEncoder.encrypt(httpurl));
        editor.putString("n",HURLEncoder.encrypt(centerName));
        editor.putInt("version",actVersion);
        editor.commit();
    }

    /**
     * Reverses saveInfo. With nothing saved, httpurl becomes "" and every request returns "" until
     * an address is set. A decryption failure leaves the stored text in place, and if the address
     * fails the name is not decrypted.
     */
    public static void loadInfo()
    {

        android.content.SharedPreferences sp = context.getSharedPreferences(DB,android.content.Context.MODE_PRIVATE);
        httpurl = sp.getString("a","");
        centerName = sp.getString("n","");
        actVersion = sp.getInt("version",-1);
        try
        {
            if(httpurl != null && !httpurl.equals(""))
            {
                httpurl = HURLEncoder.decrypt(httpurl);
            }
            if(centerName != null && !centerName.equals(""))
            {
                centerName = HURLEncoder.decrypt(centerName);
            }
        }
        catch(Exception e)
        {
           e.printStackTrace();
        }

    }

    /**
     * Looks in the SQLite cache first. On a miss it downloads httpurl + "/images/" + bitName
     * through BitCreator and stores the result, so later calls read it locally until getActivity
     * clears the table.
     */
    public static android.graphics.Bitmap getBitMap(String bitName)
    {
        android.graphics.Bitmap  aBit = loadABitmap(bitName);
        boolean needSave = false;
        if(aBit == null)
        {
            needSave = true;
            aBit = new BitCreator().getBitMap(httpurl + "/images/" + bitName);
        }
        if(needSave)
        {
            saveBitMap(aBit,bitName);
        }
        return aBit; 
    }
}

/*
 * Loads SQL scripts from the app's assets and splits them into single statements. Each of the
 * three readers builds an asset name under db_sqls from the table name, such as
 * db_sqls/users_create.sql or db_sqls/users_upgrade_2_3.sql. It then opens that asset and hands
 * the stream to parseStatements. Each reader returns null when the asset is missing, cannot be
 * read or holds no complete statement, and it always closes any stream it opened.
 */
package com.vd.base.utils;

import android.content.Context;
import android.content.res.AssetManager;

import app.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SqlScriptUtils {

    private static String getSqlDirectory(){
        return "db_sqls";
    }

    public static List<String> readCreateScript(Context context, String tableName){
        InputStream in = null;
        try {
            AssetManager assets = context.getAssets();
            String scriptName = String.format(Locale.US, "%s/%s_create.sql", getSqlDirectory(), tableName);
            in = assets.open(scriptName);
            return parseStatements(in);
        } catch (Exception e){
            Logger.printStackTrace(e);
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }

        return null;
    }

    /**
     * Covers exactly one version step. oldVersion 2 and newVersion 3 open ..._upgrade_2_3.sql, so
     * going from 1 to 3 needs an asset named for that exact pair.
     */
    public static List<String> readUpgradeScript(Context context, String tableName, int oldVersion, int newVersion){
        InputStream in = null;
        try {
            AssetManager assets = context.getAssets();
            String scriptName = String.format(Locale.US, "%s/%s_upgrade_%d_%d.sql", getSqlDirectory(), tableName, oldVersion, newVersion);
            in = assets.open(scriptName);
            return parseStatements(in);
        } catch (Exception e){
            Logger.printStackTrace(e);
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }

        return null;
    }

    public static List<String> readDataScript(Context context, String tableName){
        InputStream in = null;
        try {
            AssetManager assets = context.getAssets();
            String scriptName = String.format(Locale.US, "%s/%s_data.sql", getSqlDirectory(), tableName);
            in = assets.open(scriptName);
            return parseStatements(in);
        } catch (Exception e){
            Logger.printStackTrace(e);
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }

        return null;
    }

    /**
     * Joins trimmed lines until one ends with a semicolon, then stores the joined text as one
     * statement.
     */
    public static List<String> parseStatements(InputStream in) throws IOException{
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

        String str;
        List<String> lstSql = null;
        StringBuilder builder = null;
        boolean isFirst = true;
        while ((str = reader.readLine()) != null) {
            str = str.trim();
            // Only whole lines that start with -- or ## count as comments. Blank lines are dropped
            // as well.
            if(str.length() == 0 || str.startsWith("--") || str.startsWith("##")){
                continue;
            }

            if(isFirst){
                builder = new StringBuilder();
            } else {
                // Continuation lines are joined with one space, so "CREATE TABLE t (" and "id
                // INTEGER);" become "CREATE TABLE t ( id INTEGER);".
                builder.append(" ");
            }

            builder.append(str);

            // Only a trailing semicolon closes a statement. A semicolon in the middle of a line
            // stays inside the current statement.
            if(str.endsWith(";")){
                if(lstSql == null){
                    lstSql = new ArrayList<>();
                }

                lstSql.add(builder.toString());
                builder = null;
                isFirst = true;
            } else {
                isFirst = false;
            }
        }

        // Returns null, not an empty list, when no statement ended. Text after the last semicolon
        // is discarded.
        return lstSql;
    }
}

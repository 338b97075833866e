/*
 * Startup response: server list, default server, version, view file, a word map and several flags.
 * getServerWithLink finds a server by its link. refreshServers clears the stored servers table and
 * writes the current list into it.
 */
package kingdom.strategy.alexander.dtos;

import android.content.ContentValues;

import java.util.List;
import java.util.Map;

import kingdom.strategy.alexander.db.WkDatabase;

public class MainDto extends BaseDto {
    public String default_server;
    public String view_file;
    public String version;
    public String new_mail;
    public Integer appAds;
    public Boolean googlePlayServices;
    public Boolean is_emulator;
    public List<ServerDto> servers;
    public Map<String, String> words;

    /**
     * Scans servers in order and returns the first whose link equals the argument, or null when
     * none does. A null servers list, or a server whose link is null, throws inside the try and
     * also ends in null.
     */
    public ServerDto getServerWithLink(String link){
        try{
            for (ServerDto serverDto : servers){
                if (serverDto.link.equals(link)){
                    return serverDto;
                }
            }
        } catch (Exception e){

        }
        return  null;
    }

    /**
     * Deletes every row of the servers table, then inserts name, link and reg_open for each
     * server. A null servers list leaves the table empty. Exceptions are caught, so a failure
     * midway keeps only the rows already written.
     */
    public void refreshServers(WkDatabase wkDatabase){
        try{
            wkDatabase.db.delete("servers", null, null);
            if (servers != null){
                for (ServerDto serverDto : servers){
                    ContentValues cValues = new ContentValues();
                    cValues.put("name", serverDto.name);
                    cValues.put("link", serverDto.link);
                    cValues.put("reg_open", serverDto.reg_open);
                    wkDatabase.db.insert("servers", null, cValues);
                }
            }


        } catch(Exception e){

        }
    }
}

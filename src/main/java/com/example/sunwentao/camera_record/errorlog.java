/*
 * Appends one line per call to log.txt under StaticConfig.DIR: the local time, speakeruid,
 * ProjectNUM and the message, joined by "----" and ended with CRLF.
 */
package com.example.sunwentao.camera_record;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class errorlog {
    public static void writelog(String writestr) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String writedatestr = sdf.format(new Date());
            // Append mode keeps earlier entries; any I/O failure only prints the stack trace, so
            // logging never throws to the caller.
            FileWriter fw = new FileWriter(StaticConfig.DIR + "log.txt", true);
            fw.write(writedatestr + "----" + StaticConfig.speakeruid + "----" + StaticConfig.ProjectNUM + "----" + writestr + "\r\n");
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}

/*
 * For each id in a fixed list, builds a QR code image from SaoYiSao.vehicleDakaQRCode(id), encodes
 * it as PNG in memory, uploads the bytes through QiniuUtil and prints the stored name with its id.
 */
package org.nutz.qrcode;

import com.zalralor.nuocommon.sao.SaoYiSao;
import com.zalralor.nuocommon.util.QiniuUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Test {

    public static void main(String[] args) throws IOException {
        QRCodeFormat qrCodeFormat = QRCodeFormat.NEW().setSize(800);

        int[] ids = new int[]{1,2,3,7,8};
        for(int id : ids){

            BufferedImage image = QRCode.toQRCode(SaoYiSao.vehicleDakaQRCode(id), qrCodeFormat);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            ImageIO.write(image, "png", os);
            byte[] b = os.toByteArray();


            // The name is random, so the printed "name__id" line is the only link from an upload
            // back to its id.
            String fileName = UUID.randomUUID().toString()+".png";
            QiniuUtil.upload(b, QiniuUtil.getUpToken0(), fileName);
            System.out.println(fileName+"__"+id);
        }

        // A blank line marks the end of the listing.
        System.out.println();
    }
}

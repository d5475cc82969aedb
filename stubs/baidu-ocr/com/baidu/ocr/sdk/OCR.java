// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk): the recognition service, which can't be had here.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * The recognition engine is not here: the text printed on the card is what the picture carries
 * as its JPEG comment (one line each, e.g. the bank's name, the number, "借记卡"). From that text
 * this service reads the card as the real one answers it: the bank's name (a line naming a bank,
 * else ""), the number (a line of 12 to 19 digits, spaces kept) and the type (借记卡 debit,
 * 信用卡/贷记卡 credit, else unknown). A picture with no card number is an error, as is a call
 * before the access token. Answers come on the main thread.
 */
public class OCR {
    private static OCR instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AccessToken token;

    public static synchronized OCR getInstance() {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessTokenWithAkSk(final OnResultListener<AccessToken> listener, Context context, final String ak, final String sk) {
        new Thread(() -> {
            if (TextUtils.isEmpty(ak) || TextUtils.isEmpty(sk)) {
                main.post(() -> listener.onError(new OCRError(110, "ak/sk is empty")));
                return;
            }
            token = new AccessToken(UUID.nameUUIDFromBytes((ak + sk).getBytes(StandardCharsets.UTF_8)) + "." + System.currentTimeMillis());
            main.post(() -> listener.onResult(token));
        }).start();
    }

    public void recognizeBankCard(final BankCardParams params, final OnResultListener<BankCardResult> listener) {
        new Thread(() -> {
            try {
                BankCardResult result = readBankCard(params.getImageFile());
                main.post(() -> listener.onResult(result));
            } catch (OCRError error) {
                main.post(() -> listener.onError(error));
            }
        }).start();
    }

    private BankCardResult readBankCard(File image) throws OCRError {
        if (token == null) {
            throw new OCRError(110, "Access token invalid or no longer valid");
        }
        String text;
        try {
            text = jpegComment(Files.readAllBytes(image.toPath()));
        } catch (IOException e) {
            throw new OCRError(216201, "image format error");
        }
        String bank = "";
        String number = null;
        BankCardResult.BankCardType type = BankCardResult.BankCardType.Unknown;
        for (String line : text.split("\n")) {
            line = line.trim();
            String digits = line.replace(" ", "");
            if (number == null && digits.matches("\\d{12,19}")) {
                number = line;
            } else if (bank.isEmpty() && line.contains("银行")) {
                bank = line;
            } else if (line.contains("借记卡")) {
                type = BankCardResult.BankCardType.Debit;
            } else if (line.contains("信用卡") || line.contains("贷记卡")) {
                type = BankCardResult.BankCardType.Credit;
            }
        }
        if (number == null) {
            throw new OCRError(216633, "recognize bank card error");
        }
        return new BankCardResult(bank, number, type);
    }

    /**
     * The text of the JPEG's comment segments (0xFFFE) before the image data; "" if none. The
     * stand-in server's ID card recognition reads the card's text with it too.
     */
    public static String jpegComment(byte[] jpeg) throws IOException {
        if (jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
            throw new IOException("not a JPEG");
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int pos = 2;
        while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xFF) == 0xFF) {
            int marker = jpeg[pos + 1] & 0xFF;
            int length = ((jpeg[pos + 2] & 0xFF) << 8) | (jpeg[pos + 3] & 0xFF);
            if (marker == 0xDA || length < 2 || pos + 2 + length > jpeg.length) {
                break;
            }
            if (marker == 0xFE) {
                text.write(jpeg, pos + 4, length - 2);
                text.write('\n');
            }
            pos += 2 + length;
        }
        return new String(text.toByteArray(), StandardCharsets.UTF_8);
    }
}

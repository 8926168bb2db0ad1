/*
 * Encodes and decodes a little-endian datagram protocol in which every message is a 4-byte
 * sequence number, a 1-byte type code and a body whose layout depends on the type. Incoming
 * packets go through fromPacket, which passes their bytes to fromBuffer. fromBuffer picks the
 * concrete subclass from the type byte, stores the sequence number and lets that subclass's
 * readBody parse fields at absolute offsets from 5. Outgoing messages go through encode, which
 * writes the header and then calls writeBody. Text fields on the wire are a 4-byte length that
 * counts a trailing zero byte, followed by the string bytes and that zero.
 */
package com.sysato.tv.tvsdk.message;

import android.os.Build;
import android.text.TextUtils;

import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class Message2 implements Serializable {
    /**
     * Returns null for a null or short packet, an unknown type or a body that fails to parse;
     * otherwise returns the decoded message tagged with the sender's address and port.
     */
    public static Message2 fromPacket(DatagramPacket packet) {
        int length = packet != null ? packet.getLength() : 0;
        // Five bytes is the header size (sequence number plus type), so anything shorter cannot
        // name a type.
        if (length < 5) return null;
        // Wrapping with the received length makes the buffer's limit the datagram size rather than
        // the size of the whole receive array, so the length checks in readString see only real
        // data.
        Message2 msg = fromBuffer(ByteBuffer
                .wrap(packet.getData(), 0, length)
                .order(ByteOrder.LITTLE_ENDIAN));
        if (msg != null) {
            // The sender is recorded only after a successful decode, so a null result carries no
            // address.
            msg.remoteAddress = packet.getAddress();
            msg.remotePort = packet.getPort();
        }
        return msg;
    }

    /**
     * The buffer must be array-backed, and the message must start at array index 0, because the
     * type is read straight from array()[4] and strings are built from array(). Its limit is taken
     * as the message length. Position is ignored, because every read uses an absolute index.
     */
    public static Message2 fromBuffer(ByteBuffer bb) {
        int length = bb != null ? bb.limit() : 0;
        if (length < 5) return null;
        Message2 msg;
        // Header: 4-byte sequence number followed by a 1-byte message type
        byte type = bb.array()[4];
        switch (type) {
            case RegisterMessage.TYPE: msg = new RegisterMessage(); break;
            case AuthMessage.TYPE: msg = new AuthMessage(); break;
            case IntPairMessage.TYPE: msg = new IntPairMessage(); break;
            case KeyMessage.TYPE: msg = new KeyMessage(); break;
            case PlayStatusMessage.TYPE: msg = new PlayStatusMessage(); break;
            case IntStringMessage.TYPE: msg = new IntStringMessage(); break;
            case IntStringSubMessage.TYPE: msg = new IntStringSubMessage(); break;
            case AckMessage.TYPE: msg = new AckMessage(); break;
            case TokenMessage.TYPE: msg = new TokenMessage(); break;
            case PositionMessage.TYPE: msg = new PositionMessage(); break;
            case InfoMessage.TYPE:
                msg = new InfoMessage();
                break;
             case DetailMessage.TYPE:
                msg = new DetailMessage();
                break;
            case ItemExtraMessage.TYPE:
                msg = new ItemExtraMessage();
                break;
            case PingMessage.TYPE: msg = new PingMessage(); break;
            case TextMessage.TYPE: msg = new TextMessage(); break;
            // An unrecognised type code yields null rather than an exception, so callers can drop
            // unknown datagrams.
            default: msg = null;
        }
        if (msg != null) {
            // The sequence number is read before the body so it is set even though readBody never
            // touches offsets 0 to 4.
            msg.seqNo = bb.getInt(0);
            // Body readers trust the length fields they find. A truncated packet or a bad length
            // makes getInt, arraycopy or readString throw IndexOutOfBoundsException, and the catch
            // turns that into a null result, as a false return from readBody does.
            try {
                if (!msg.readBody(bb)) {
                    msg = null;
                }
            } catch (IndexOutOfBoundsException e) {
                msg = null;
            }
        }
        return msg;
    }

    /**
     * len is the wire length including the trailing zero, so only len - 1 bytes become text; for
     * example len 6 over the bytes "hello" plus zero gives "hello". The platform default charset
     * decodes them, matching getBytes on the writing side. A length below 1 or one that runs past
     * the limit throws, which rejects the whole message in fromBuffer.
     */
    private static String readString(ByteBuffer bb, int pos, int len) {
        if (len < 1 || pos < 0 || len > bb.limit() - pos) {
            throw new IndexOutOfBoundsException();
        }
        return new String(bb.array(), pos, len - 1);
    }

    /**
     * Body layout: userId, appId, a 16-byte signature, a length-prefixed account string, expire,
     * then four flag bytes. This is 40 bytes after the header when the account length is zero.
     */
    public static class AuthMessage extends Message2 {
        public static final byte TYPE = 2;
        public int userId;
        public int appId;
        /**
         * writeBody puts the whole array while readBody copies exactly 16 bytes, so the array must
         * stay 16 long for the two sides to agree on later offsets.
         */
        public byte[] signature = new byte[16];
        public String account;
        public int expire;
        public boolean verified;
        public boolean online = false;
        public boolean guest = false;
        public boolean trial = false;

        public AuthMessage() {
            type = TYPE;
        }

        @Override
        protected boolean readBody(ByteBuffer bb) {
            int pos = 5;
            userId = bb.getInt(pos);
            pos += 4;
            appId = bb.getInt(pos);
            pos += 4;
            System.arraycopy(bb.array(), pos, signature, 0, 16);
            pos += 16;
            int acctlen = bb.getInt(pos);
            pos += 4;
            // The account is decoded only when its length is positive and fits in the buffer;
            // otherwise account keeps its current value. pos still advances by acctlen, so later
            // fields are read after the declared length either way.
            if (acctlen > 0 && bb.limit() >= (pos + acctlen)) {
                account = new String(bb.array(), pos, acctlen - 1);
            }
            pos += acctlen;
            expire = bb.getInt(pos);
            pos += 4;
            // Only the value 1 counts as true for each flag; writeBody writes 0 for false.
            verified = bb.get(pos) == 1;
            pos++;
            online = bb.get(pos) == 1;
            pos++;
            guest = bb.get(pos) == 1;
            pos++;
            trial = bb.get(pos) == 1;
            return true;
        }

        @Override
        protected void writeBody(ByteBuffer bb) {
            bb.putInt(userId);
            bb.putInt(appId);
            bb.put(signature);
            // account must be set before encoding, since getBytes is called on it. Its length
            // field counts the zero byte appended after the text.
            byte[] acctbytes = account.getBytes();
            int acctlen = acctbytes.length + 1;
            bb.putInt(acctlen);
            bb.put(acctbytes);
            bb.put((byte) 0);
            bb.putInt(expire);
            bb.put(verified ? (byte) 1 : (byte) 0);
            bb.put(online ? (byte) 1 : (byte) 0);
            bb.put(guest ? (byte) 1 : (byte) 0);
            bb.put(trial ? (byte) 1 : (byte) 0);
        }
    }

    public enum KeyAction {
        PRESS, RELEASE
    }

    /**
     * Body is one action byte at offset 5 and a 4-byte key code at offset 6, ten bytes in all.
     */
    public static class KeyMessage extends Message2 {
        public static final byte TYPE = 5;

        public KeyAction action;
        public int keyCode;

        public KeyMessage() {
            type = TYPE;
        }

        @Override
        protected boolean readBody(ByteBuffer bb) {
            byte type = bb.get(5);
            // Only 1 means PRESS; writeBody sends 2 for RELEASE, but any value other than 1 also
            // decodes as RELEASE.
            action = type == 1 ? KeyAction.PRESS : KeyAction.RELEASE;
            keyCode = bb.getInt(6);
            return true;
        }

        @Override
        protected void writeBody(ByteBuffer bb) {
            bb.put(action == KeyAction.PRESS ? (byte) 1 : (byte) 2);
            bb.putInt(keyCode);
        }
    }

    public enum PlayState {
        PLAYING, PAUSED, BUFFERING, STOPPED
    }

    /**
     * Body layout: sessionId, an optional length-prefixed media URL, six ints (position, duration,
     * volume, bitrate, width, height), quality, state and muted bytes, then length-prefixed tag
     * and info strings.
     */
    public static class PlayStatusMessage extends Message2 {
        public static final byte TYPE = 6;

        public int sessionId;
        public String mediaUrl;
        public int position, duration, volume, bitrate;
        public int width, height, quality;
        public PlayState state;
        public boolean muted;
        public String tag;
        public String info;

        public PlayStatusMessage() {
            type = TYPE;
        }

        @Override
        protected boolean readBody(ByteBuffer bb) {
            int pos = 5;
            sessionId = bb.getInt(pos);
            pos += 4;
            int urlen = bb.getInt(pos);
            pos += 4;
            // A URL length of 0 means no URL: nothing is read and pos does not move, so mediaUrl
            // keeps its current value. writeBody writes 0 when mediaUrl is null to match.
            if (urlen > 0) {
                mediaUrl = readString(bb, pos, urlen);
                pos += urlen;
            }
            position = bb.getInt(pos);
            pos += 4;
            duration = bb.getInt(pos);
            pos += 4;
            volume = bb.getInt(pos);
            pos += 4;
            bitrate = bb.getInt(pos);
            pos += 4;
            width = bb.getInt(pos);
            pos += 4;
            height = bb.getInt(pos);
            pos += 4;
            // Masking with 0xFF reads quality as unsigned, so it lies in 0 to 255 instead of going
            // negative for bytes at or above 0x80.
            quality = 0xFF &bb.get(pos);
            pos++;
            // A state byte outside 1 to 4 matches no case and leaves state unchanged, which is
            // null on a freshly created message.
            switch (bb.get(pos)) {
                case 1: state = PlayState.PLAYING; break;
                case 2: state = PlayState.PAUSED; break;
                case 3: state = PlayState.BUFFERING; break;
                case 4: state = PlayState.STOPPED; break;
            }
            pos++;
            // Only 1 means muted; writeBody sends 2 for not muted.
            muted = (byte) 1 == bb.get(pos);
            pos++;
            int taglen = bb.getInt(pos);
            pos += 4;
            // Unlike the URL, tag and info go through readString with no zero-length escape, so a
            // length field of 0 makes the whole message fail to decode.
            tag = readString(bb, pos, taglen);
            pos += taglen;
            int infolen = bb.getInt(pos);
            pos += 4;
            info = readString(bb, pos, infolen);
            return true;
        }

        @Override
        protected void writeBody(ByteBuffer bb) {
            bb.putInt(sessionId);
            if (mediaUrl == null) {
                bb.putInt(0);
            } else {
                byte[] urlbytes = mediaUrl.getBytes();
                bb.putInt(urlbytes.length + 1);
                bb.put(urlbytes);
                bb.put((byte) 0);
            }
            bb.putInt(position);
            bb.putInt(duration);
            bb.putInt(volume);
            bb.putInt(bitrate);
            bb.putInt(width);
            bb.putInt(height);
            bb.put((byte) quality);
            // state must be non-null here, since a switch on a null enum throws; every state other
            // than PLAYING, PAUSED and BUFFERING, which means STOPPED, is written as 4.
            switch (state) {
                case PLAYING: bb.put((byte) 1); break;
                case PAUSED: bb.put((byte) 2); break;
                case BUFFERING: bb.put((byte) 3); break;
                default: bb.put((byte) 4);
            }
            bb.put(muted ? (byte) 1 : (byte) 2);
            // tag and info must both be set before encoding, as getBytes is called on each.
            byte[] tagbytes = tag.getBytes();
            bb.putInt(tagbytes.length + 1);
            bb.put(tagbytes);
            bb.put((byte) 0);

            byte[] infobytes = info.getBytes();
            bb.putInt(infobytes.length + 1);
            bb.put(infobytes);
            bb.put((byte) 0);
        }
    }

    /**
     * Body is an int followed by one length-prefixed string. The subclass for type 8 reuses both
     * readBody and writeBody.
     */
    public static class IntStringMessage extends Message2 {
        public static final byte TYPE = 7;

        public int number;
        public String text;

        public IntStringMessage() {
            type = TYPE;
        }

        @Override
        protected boolean readBody(ByteBuffer bb) {
            int pos = 5;
            number = bb.getInt(pos);
            pos += 4;
            int textlen = bb.getInt(pos);
            pos += 4;
            text = readString(bb, pos, textlen);
            return true;
        }

        @Override
        protected void writeBody(ByteBuffer bb) {
            bb.putInt(number);
            byte[] textbytes = text.getBytes();
            bb.putInt(textbytes.length + 1);
            bb.put(textbytes);
            bb.put((byte) 0);
        }

        public String toString() {
            return super.toString() + "(" + text + ":" + number + ")";
        }
    }

    /**
     * Body is two floats at offsets 5 and 9 and a mode byte at 13, fourteen bytes in all.
     */
    public static class PositionMessage extends Message2 {
        public static final byte TYPE = 14;
        public float startTime;
        public float endTime;
        public int mode;
        public PositionMessage() {
            type = TYPE;
        }

        @Override
        protected boolean readBody(ByteBuffer bb) {
            startTime = bb.getFloat(5);
            endTime = bb.getFloat(9);
            byte type = bb.get(13);
            // The wire byte 1 maps to mode 1 and every other byte to mode 2; writeBody does the
            // same in reverse, so mode values other than 1 and 2 are sent as 2.
            if (1 == type) {
                mode = 1;
            } else {
                mode = 2;
            }
            return true;

        }

        @Override
        protected void writeBody(ByteBuffer bb) {
            bb.putFloat(startTime);
            bb.putFloat(endTime);
            if (1 == mode) {
                bb.put((byte) 0x01);
            } else {
                bb.put((byte) 0x02);
            }
        }
    }

    public static class IntStringSubMessage extends IntStringMessage {
        public static final byte TYPE = 8;

        public IntStringSubMessage() {
            type = TYPE;
        }
    }

    /**
     * Body is two ints at fixed offsets 5 and 9, thirteen bytes in all.
     */
    public static class IntPairMessage extends Message2 {
        public static final byte TYPE = 4;

        public int first;
        public int second;
        public IntPairMessage() {
            type = TYPE;
        }

        @Override
        protected boolean readBody(ByteBuffer bb) {
            first = bb.getInt(5);
            second = bb.getInt(9);
            return true;
        }

        @Override
        protected void writeBody(ByteBuffer bb) {
            bb.putInt(first);
            bb.putInt(second);
        }
    }

    public static class RegisterMessage extends Message2 {
        public static final byte TYPE = 1;

        public boolean firstLaunch = false;
        public String deviceModel;

        /**
         * deviceModel defaults to this device's model. TextUtils.isEmpty is also true for null,
         * and in that case it falls back to manufacturer plus product joined by a space.
         */
        public RegisterMessage() {
            type = TYPE;
            if (Build.MODEL == null || TextUtils.isEmpty(Build.MODEL)) {
                deviceModel = Build.MANUFACTURER + " " + Build.PRODUCT;
            } else {
                deviceModel = Build.MODEL;
            }
        }

        @Override
        protected boolean readBody(ByteBuffer bb) {
            int pos = 5;
            int namelen = bb.getInt(pos);
            pos += 4;
            // The received name replaces the local default only when its length is positive and
            // fits in the buffer. pos still advances by namelen before the firstLaunch byte.
            if (namelen > 0 && bb.limit() >= (pos + namelen)) {
                deviceModel = new String(bb.array(), pos, namelen - 1);
            }
            pos += namelen;
            // Only 1 means first launch; writeBody sends 2 for false.
            firstLaunch = bb.get(pos) == 1;
            return true;
        }

        @Override
        protected void writeBody(ByteBuffer bb) {
            byte[] namebytes = deviceModel.getBytes();
            bb.putInt(namebytes.length + 1);
            bb.put(namebytes);
            bb.put((byte) 0);
            bb.put(firstLaunch ? (byte) 1 : (byte) 2);
        }
    }

    /**
     * Header-only message: the body is empty, so the encoded form is just the five header bytes.
     */
    public static class AckMessage extends Message2 {
        public static final byte TYPE = 9;

        public AckMessage() {
            type = TYPE;
        }

        @Override
        protected boolean readBody(ByteBuffer bb) {
            return true;
        }

        @Override
        protected void writeBody(ByteBuffer bb) {
        }

        public String toString() {
            return "";
        }
    }

    /**
     * Body is a single length-prefixed token string. token starts as an empty string, so a message
     * that is never filled in still encodes as length 1 plus a zero byte.
     */
    public static class TokenMessage extends Message2 {
        public static final byte TYPE = 10;

        public TokenMessage() {
            type = TYPE;
        }

        public String token = "";
        @Override
        protected boolean readBody(ByteBuffer bb) {

            int pos = 5;
            int tokenlen = bb.getInt(pos);
            pos += 4;
            token = readString(bb, pos, tokenlen);
            return true;
        }

        @Override
        protected void writeBody(ByteBuffer bb) {
            byte[] typebyte = token.getBytes();
            bb.putInt(typebyte.length + 1);
            bb.put(typebyte);
            bb.put((byte)0);
        }

        public String toString() {
            return "   token = " + token;
        }
    }
    /**
     * Body is ten length-prefixed strings in the order title, author, album, artist, genre, year,
     * language, region, url, coverUrl. Every length must be at least 1, or readString rejects the
     * message.
     */
    public static class InfoMessage extends Message2 {
        public static final byte TYPE = 11;

        public String title;
        public String author;
        public String album;
        public String artist;
        public String genre;
        public String year;
        public String language;
        public String region;
        public String url;
        public String coverUrl;
        public InfoMessage() {
            type = TYPE;
        }

        @Override
        protected boolean readBody(ByteBuffer bb) {

            // Each field advances pos by 4 for its length plus the length itself, so a wrong
            // length in one field shifts the reads of every field after it.
            int pos = 5;
            int titlelen = bb.getInt(pos);
            pos += 4;
            title = readString(bb, pos, titlelen);
            pos += titlelen;

            int authorlen = bb.getInt(pos);
            pos += 4;
            author = readString(bb, pos, authorlen);
            pos += authorlen;

            int albumlen = bb.getInt(pos);
            pos += 4;
            album = readString(bb, pos, albumlen);
            pos += albumlen;

            int artistlen = bb.getInt(pos);
            pos += 4;
            artist = readString(bb, pos, artistlen);
            pos += artistlen;

            int genrelen = bb.getInt(pos);
            pos += 4;
            genre= readString(bb, pos, genrelen);
            pos += genrelen;

            int yearlen = bb.getInt(pos);
            pos += 4;
            year = readString(bb, pos, yearlen);
            pos += yearlen;

            int languagelen = bb.getInt(pos);
            pos += 4;
            language = readString(bb, pos, languagelen);
            pos += languagelen;

            int regionlen = bb.getInt(pos);
            pos += 4;
            region = readString(bb, pos, regionlen);
            pos += regionlen;

            int urllen = bb.getInt(pos);
            pos += 4;
            url = readString(bb, pos, urllen);
            pos += urllen;

            int coverurllen = bb.getInt(pos);
            pos += 4;
            // The last field is read without advancing pos, since nothing follows it.
            coverUrl = readString(bb, pos, coverurllen);

            return true;
        }

        @Override
        protected void writeBody(ByteBuffer bb) {

            // All ten fields start as null and must be set before encoding. The write order must
            // match the read order in readBody exactly.
            byte[] titlebyte = title.getBytes();
            bb.putInt(titlebyte.length + 1);
            bb.put(titlebyte);
            bb.put((byte)0);

            byte[] authorbyte = author.getBytes();
            bb.putInt(authorbyte.length + 1);
            bb.put(authorbyte);
            bb.put((byte)0);

            byte[] albumbyte = album.getBytes();
            bb.putInt(albumbyte.length + 1);
            bb.put(albumbyte);
            bb.put((byte)0);

            byte[] artistbyte = artist.getBytes();
            bb.putInt(artistbyte.length + 1);
            bb.put(artistbyte);
            bb.put((byte)0);
            byte[] genrebyte = genre.getBytes();
            bb.putInt(genrebyte.length + 1);
            bb.put(genrebyte);
            bb.put((byte)0);
            byte[] yearbyte = year.getBytes();
            bb.putInt(yearbyte.length + 1);
            bb.put(yearbyte);
            bb.put((byte)0);
            byte[] languagebyte = language.getBytes();
            bb.putInt(languagebyte.length + 1);
            bb.put(languagebyte);
            bb.put((byte)0);
            byte[] regiontbyte = region.getBytes();
            bb.putInt(regiontbyte.length + 1);
            bb.put(regiontbyte);
            bb.put((byte)0);
            byte[] urlbytes = url.getBytes();
            bb.putInt(urlbytes.length + 1) ;
            bb.put(urlbytes);
            bb.put((byte)0);

            byte[] coverUrlbytes = coverUrl.getBytes();
            bb.putInt(coverUrlbytes.length + 1) ;
            bb.put(coverUrlbytes);
            bb.put((byte)0);
        }


        public String toString() {
            return "";

        }
    }
    /**
     * Body is thirteen length-prefixed strings. Here region comes before language, the reverse of
     * InfoMessage's order, so the two layouts cannot be swapped.
     */
    public static class DetailMessage extends Message2 {
        public static final byte TYPE = 17;

        public String title;
        public String subtitle;
        public String author;
        public String director;
        public String cast;
        public String genre;
        public String year;
        public String region;
        public String language;
        public String description;
        public String coverUrl;
        public String posterUrl;
        public String playUrl;
        public DetailMessage() {
            type = TYPE;
        }

        @Override
        protected boolean readBody(ByteBuffer bb) {

            // Same pattern as InfoMessage: each string needs a length of at least 1 that fits in
            // the buffer, or readString throws and the message is dropped.
            int pos = 5;
            int titlelen = bb.getInt(pos);
            pos += 4;
            title = readString(bb, pos, titlelen);
            pos += titlelen;

            int subtitlelen = bb.getInt(pos);
            pos += 4;
            subtitle = readString(bb, pos, subtitlelen);
            pos += subtitlelen;

            int authorlen = bb.getInt(pos);
            pos += 4;
            author = readString(bb, pos, authorlen);
            pos += authorlen;

            int directorlen = bb.getInt(pos);
            pos += 4;
            director = readString(bb, pos, directorlen);
            pos += directorlen;

            int castlen = bb.getInt(pos);
            pos += 4;
            cast = readString(bb, pos, castlen);
            pos += castlen;

            // The length read here fills the genre field.
            int tagslen = bb.getInt(pos);
            pos += 4;
            genre= readString(bb, pos, tagslen);
            pos += tagslen;

            int yearlen = bb.getInt(pos);
            pos += 4;
            year = readString(bb, pos, yearlen);
            pos += yearlen;

            int regionlen = bb.getInt(pos);
            pos += 4;
            region = readString(bb, pos, regionlen);
            pos += regionlen;

            int languagelen = bb.getInt(pos);
            pos += 4;
            language = readString(bb, pos, languagelen);
            pos += languagelen;

            int descriptionlen = bb.getInt(pos);
            pos += 4;
            description = readString(bb, pos, descriptionlen);
            pos += descriptionlen;

            int coverlen = bb.getInt(pos);
            pos += 4;
            coverUrl = readString(bb, pos, coverlen);
            pos += coverlen;
            
            int posterlen = bb.getInt(pos);
            pos += 4;
            posterUrl = readString(bb, pos, posterlen);
            pos += posterlen;

            int playurllen = bb.getInt(pos);
            pos += 4;
            playUrl = readString(bb, pos, playurllen);
            return true;
        }

        @Override
        protected void writeBody(ByteBuffer bb) {

            // Every field starts as null and must be set before encoding. The write order mirrors
            // readBody, with description written from statusbyte.
            byte[] titlebyte = title.getBytes();
            bb.putInt(titlebyte.length + 1);
            bb.put(titlebyte);
            bb.put((byte)0);

            byte[] subtitlebyte = subtitle.getBytes();
            bb.putInt(subtitlebyte.length + 1);
            bb.put(subtitlebyte);
            bb.put((byte)0);

            byte[] authorbyte = author.getBytes();
            bb.putInt(authorbyte.length + 1);
            bb.put(authorbyte);
            bb.put((byte)0);

            byte[] directorbyte = director.getBytes();
            bb.putInt(directorbyte.length + 1);
            bb.put(directorbyte);
            bb.put((byte)0);
            
            byte[] castbyte = cast.getBytes();
            bb.putInt(castbyte.length + 1);
            bb.put(castbyte);
            bb.put((byte)0);
            
            byte[] genrebyte = genre.getBytes();
            bb.putInt(genrebyte.length + 1);
            bb.put(genrebyte);
            bb.put((byte)0);
            byte[] yearbyte = year.getBytes();
            bb.putInt(yearbyte.length + 1);
            bb.put(yearbyte);
            bb.put((byte)0);
            
            byte[] regiontbyte = region.getBytes();
            bb.putInt(regiontbyte.length + 1);
            bb.put(regiontbyte);
            bb.put((byte)0);
            byte[] languagebyte = language.getBytes();
            bb.putInt(languagebyte.length + 1);
            bb.put(languagebyte);
            bb.put((byte)0);
            byte[] statusbyte = description.getBytes();
            bb.putInt(statusbyte.length + 1);
            bb.put(statusbyte);
            bb.put((byte)0);
            byte[] coverbytes = coverUrl.getBytes();
            bb.putInt(coverbytes.length + 1) ;
            bb.put(coverbytes);
            bb.put((byte)0);
            byte[] posterbytes = posterUrl.getBytes();
            bb.putInt(posterbytes.length + 1) ;
            bb.put(posterbytes);
            bb.put((byte)0);
            byte[] playurlbytes = playUrl.getBytes();
            bb.putInt(playurlbytes.length + 1) ;
            bb.put(playurlbytes);
            bb.put((byte)0);
        }


        public String toString() {
            return "";

        }
    }
    /**
     * Header-only message like AckMessage, with an empty body.
     */
    public static class PingMessage extends Message2 {
        public static final byte TYPE = 13;

        public PingMessage() {
            type = TYPE;
        }

        @Override
        protected boolean readBody(ByteBuffer bb) {
            return true;
        }

        @Override
        protected void writeBody(ByteBuffer bb) {
        }
    }

    /**
     * Body is one length-prefixed string; text defaults to empty so encoding works before it is
     * set.
     */
    public static class TextMessage extends Message2 {
        public static final byte TYPE = 16;

        public String text = "";
        public TextMessage() {
            type = TYPE;
        }

        @Override
        protected boolean readBody(ByteBuffer bb) {
            int pos = 5;
            int textlen = bb.getInt(pos);
            pos += 4;
            text = readString(bb, pos, textlen);
            return true;
        }

        @Override
        protected void writeBody(ByteBuffer bb) {
            byte[] textbytes = text.getBytes();
            bb.putInt(textbytes.length + 1);
            bb.put(textbytes);
            bb.put((byte)0);
        }
    }


    /**
     * Body is three length-prefixed strings, msg, itemId and extraData, each defaulting to empty
     * so encoding needs no setup.
     */
    public static class ItemExtraMessage extends Message2 {
        public static final byte TYPE = 15;

        public String msg = "";
        public String itemId = "";
        public String extraData = "";

        public ItemExtraMessage() {
            type = TYPE;
        }

        @Override
        protected boolean readBody(ByteBuffer bb) {
            int pos = 5;
            int msgLen = bb.getInt(pos);
            pos += 4;
            msg = readString(bb, pos, msgLen);
            pos += msgLen;

            int itemIdLen = bb.getInt(pos);
            pos += 4;
            itemId = readString(bb, pos, itemIdLen);
            pos += itemIdLen;

            int extraDataLen = bb.getInt(pos);
            pos += 4;
            extraData = readString(bb, pos, extraDataLen);

            return true;
        }

        @Override
        protected void writeBody(ByteBuffer bb) {
            byte[] msgByte = msg.getBytes();
            bb.putInt(msgByte.length + 1);
            bb.put(msgByte);
            bb.put((byte)0);

            byte[] itemIdByte = itemId.getBytes();
            bb.putInt(itemIdByte.length + 1);
            bb.put(itemIdByte);
            bb.put((byte)0);

            byte[] extraByte = extraData.getBytes();
            bb.putInt(extraByte.length + 1);
            bb.put(extraByte);
            bb.put((byte)0);
        }

        public String toString() {
            return "msg = " + msg + "itemId = " + itemId + " extraData = " + extraData;
        }
    }

    public Message2() {
    }

    public int getType() {
        return type;
    }

    /**
     * The buffer must have room for the header plus the body, or the relative puts overflow. clear
     * resets position and limit without erasing bytes, so data left from a previous use is simply
     * overwritten.
     */
    public void encode(ByteBuffer bb) {
        ((Buffer) bb).clear();
        // The order is set on every call because the caller's buffer may default to big-endian,
        // and fromBuffer decodes little-endian.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(seqNo);
        // type is an int field but only its low byte goes on the wire, which holds every TYPE
        // constant defined here.
        bb.put((byte)type);
        // writeBody uses relative puts, so it continues right after the 5-byte header.
        writeBody(bb);
        ((Buffer) bb).flip();
    }

    /**
     * remoteAddress is set only by fromPacket; calling this on a locally built message whose
     * address is still null throws on remoteAddress.toString().
     */
    public String toString() {
        return getClass().getSimpleName() +
                "@" + remoteAddress.toString() + ":" + remotePort +
                "-" + seqNo;
    }

    /**
     * Written at offset 0 by encode and read from offset 0 by fromBuffer.
     */
    public int seqNo;
    public InetAddress remoteAddress;
    public int remotePort;
    /**
     * Set by each subclass constructor to its TYPE constant. getType exposes it and encode writes
     * it as the fifth header byte.
     */
    protected int type;

    /**
     * Implementations read at absolute offsets starting at 5 and may return false to reject a
     * body. Out-of-range reads are caught by fromBuffer.
     */
    protected abstract boolean readBody(ByteBuffer bb);
    /**
     * Implementations write with relative puts in exactly the order their readBody reads, since
     * there are no field tags on the wire.
     */
    protected abstract void writeBody(ByteBuffer bb);
}

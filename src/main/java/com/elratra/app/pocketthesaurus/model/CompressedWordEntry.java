/*
 * Realm-persisted entry for one meaning of a word. It holds each text part as a byte array with a
 * matching per-part byte marker. WordGroup keeps these entries in its meanings list.
 * CompressedWordEntrySerializer writes the id, type and markers to JSON. Every field has a plain
 * getter and setter that check nothing.
 */
package com.elratra.app.pocketthesaurus.model;

import io.realm.RealmObject;

public class CompressedWordEntry extends RealmObject {
    private int id;

    /**
     * type is a single signed byte, so it can hold only values from -128 to 127.
     */
    private byte type;
    /**
     * The three Compressed bytes pair one-to-one with the three byte arrays below; the serializer
     * writes them as isMeaningCompressed, isSynonymCompressed and isAntonymCompressed.
     */
    private byte meaningCompressed;
    private byte synonymCompressed;
    private byte antonymCompressed;

    /**
     * The constructor sets nothing, so a fresh instance has a null array in each of these fields
     * until a setter runs.
     */
    private byte[] meaningBytes;
    private byte[] synonymBytes;
    private byte[] antonymBytes;

    public CompressedWordEntry() {
    }

    public int getId() {
        return id;
    }

    public byte getType() {
        return type;
    }

    public byte getMeaningCompressed() {
        return meaningCompressed;
    }

    public byte getSynonymCompressed() {
        return synonymCompressed;
    }

    public byte getAntonymCompressed() {
        return antonymCompressed;
    }

    public byte[] getMeaningBytes() {
        return meaningBytes;
    }

    public byte[] getSynonymBytes() {
        return synonymBytes;
    }

    public byte[] getAntonymBytes() {
        return antonymBytes;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setMeaningCompressed(byte meaningCompressed) {
        this.meaningCompressed = meaningCompressed;
    }

    public void setSynonymCompressed(byte synonymCompressed) {
        this.synonymCompressed = synonymCompressed;
    }

    public void setAntonymCompressed(byte antonymCompressed) {
        this.antonymCompressed = antonymCompressed;
    }

    public void setMeaningBytes(byte[] meaningBytes) {
        this.meaningBytes = meaningBytes;
    }

    public void setSynonymBytes(byte[] synonymBytes) {
        this.synonymBytes = synonymBytes;
    }

    public void setAntonymBytes(byte[] antonymBytes) {
        this.antonymBytes = antonymBytes;
    }
}

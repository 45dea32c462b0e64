package com.crashlytics.android.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes protobuf wire format (varints, tags, length-delimited bytes, fixed 32-bit floats) to a
 * stream; the static methods give the encoded size of each kind of field.
 */
final class CodedOutputStream {
    private static final int WIRETYPE_VARINT = 0;
    private static final int WIRETYPE_LENGTH_DELIMITED = 2;
    private static final int WIRETYPE_FIXED32 = 5;

    private final OutputStream output;

    CodedOutputStream(OutputStream output) {
        this.output = output;
    }

    // --- writes

    /** Tag: field number and wire type. */
    void writeTag(int fieldNumber, int wireType) throws IOException {
        writeRawVarint32((fieldNumber << 3) | wireType);
    }

    /** Raw varint of a 32-bit value. */
    void writeRawVarint32(int value) throws IOException {
        while ((value & ~0x7F) != 0) {
            output.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        output.write(value);
    }

    private void writeRawVarint64(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            output.write(((int) value & 0x7F) | 0x80);
            value >>>= 7;
        }
        output.write((int) value);
    }

    /** bytes field. */
    void writeBytes(int fieldNumber, ProtoBytes value) throws IOException {
        writeTag(fieldNumber, WIRETYPE_LENGTH_DELIMITED);
        writeRawVarint32(value.size());
        output.write(value.toByteArray());
    }

    /** uint64 field. */
    void writeUInt64(int fieldNumber, long value) throws IOException {
        writeTag(fieldNumber, WIRETYPE_VARINT);
        writeRawVarint64(value);
    }

    /** uint32 field. */
    void writeUInt32(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, WIRETYPE_VARINT);
        writeRawVarint32(value);
    }

    /** enum field. */
    void writeEnum(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, WIRETYPE_VARINT);
        writeRawVarint64(value);
    }

    /** sint32 field (zig-zag). */
    void writeSInt32(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, WIRETYPE_VARINT);
        writeRawVarint32(encodeZigZag32(value));
    }

    /** bool field. */
    void writeBool(int fieldNumber, boolean value) throws IOException {
        writeTag(fieldNumber, WIRETYPE_VARINT);
        output.write(value ? 1 : 0);
    }

    /** float field. */
    void writeFloat(int fieldNumber, float value) throws IOException {
        writeTag(fieldNumber, WIRETYPE_FIXED32);
        int bits = Float.floatToRawIntBits(value);
        output.write(bits & 0xFF);
        output.write((bits >> 8) & 0xFF);
        output.write((bits >> 16) & 0xFF);
        output.write((bits >> 24) & 0xFF);
    }

    // --- sizes

    /** Size of a tag. */
    static int computeTagSize(int fieldNumber) {
        return computeRawVarint32Size(fieldNumber << 3);
    }

    /** Size of a raw varint of a 32-bit value. */
    static int computeRawVarint32Size(int value) {
        if ((value & (~0 << 7)) == 0) return 1;
        if ((value & (~0 << 14)) == 0) return 2;
        if ((value & (~0 << 21)) == 0) return 3;
        if ((value & (~0 << 28)) == 0) return 4;
        return 5;
    }

    private static int computeRawVarint64Size(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            size++;
            value >>>= 7;
        }
        return size;
    }

    /** Size of a bytes field. */
    static int computeBytesSize(int fieldNumber, ProtoBytes value) {
        return computeTagSize(fieldNumber) + computeRawVarint32Size(value.size()) + value.size();
    }

    /** Size of a uint64 field. */
    static int computeUInt64Size(int fieldNumber, long value) {
        return computeTagSize(fieldNumber) + computeRawVarint64Size(value);
    }

    /** Size of a uint32 field. */
    static int computeUInt32Size(int fieldNumber, int value) {
        return computeTagSize(fieldNumber) + computeRawVarint32Size(value);
    }

    /** Size of an enum field. */
    static int computeEnumSize(int fieldNumber, int value) {
        return computeTagSize(fieldNumber) + computeRawVarint64Size(value);
    }

    /** Size of a sint32 field. */
    static int computeSInt32Size(int fieldNumber, int value) {
        return computeTagSize(fieldNumber) + computeRawVarint32Size(encodeZigZag32(value));
    }

    /** Size of a bool field. */
    static int computeBoolSize(int fieldNumber, boolean value) {
        return computeTagSize(fieldNumber) + 1;
    }

    /** Size of a float field. */
    static int computeFloatSize(int fieldNumber, float value) {
        return computeTagSize(fieldNumber) + 4;
    }

    private static int encodeZigZag32(int value) {
        return (value << 1) ^ (value >> 31);
    }
}

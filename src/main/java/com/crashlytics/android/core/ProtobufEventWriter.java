/*
 * Serializes an error-report session into protobuf wire format on a CodedOutputStream: session
 * start fields, app, OS, device and identity sections, and per-event records with threads, an
 * exception chain, custom attributes, device state and a log. Each nested section is written as a
 * tag with wire type 2, then a varint length from a matching sizeOf* helper, then its fields, so
 * every sizeOf* method must count exactly the fields and conditions its writer emits.
 * writeSessionEvent drives the event path: it captures and clears the log, sizes the whole event
 * through sizeOfSessionEvent, then writes the same tree through the matching writers. Sizes are
 * recomputed at each nesting level, so maps, thread names and stack arrays must not change while
 * one call runs.
 */
package com.crashlytics.android.core;

import android.app.ActivityManager;

import io.fabric.sdk.android.services.common.IdManager;

import java.util.List;
import java.util.Map;

/**
 * Writes session and event records in protobuf wire format. Each nested message is preceded
 * by its size, which the sizeOf* helpers compute.
 */
class ProtobufEventWriter {

    /**
     * Shared constant for fields 1 and 2 of the runtime-info section; the writer and
     * sizeOfRuntimeInfo both use this one instance, so counted and written bytes stay identical.
     */
    private static final ProtoBytes zeroValue = ProtoBytes.instanceof__2("0");
    /**
     * Written as field 8 of the app details, and counted in sizeOfAppDetails, only when a unity
     * version string is present.
     */
    private static final ProtoBytes unityPlatform = ProtoBytes.instanceof__2("Unity");

    /**
     * Not instantiable; every member is static and the class holds no per-call state.
     */
    private ProtobufEventWriter() {
    }


    /**
     * Fields 1 to 3 of the session: generator, session id and start time.
     */
    public static void writeSessionStart(CodedOutputStream codedOutputStream, String sessionId, String generator, long startedAtSeconds) throws Exception {
        // Unlike the other writers, these three fields go straight onto the stream with no
        // enclosing tag or length prefix, so they belong to whatever message the caller is writing
        // at that point.
        codedOutputStream.writeBytes(1, ProtoBytes.instanceof__2(generator));
        codedOutputStream.writeBytes(2, ProtoBytes.instanceof__2(sessionId));
        codedOutputStream.writeUInt64(3, startedAtSeconds);
    }

    /**
     * Field 7: application details.
     */
    public static void writeAppDetails(CodedOutputStream codedOutputStream, String appIdentifier, String appBuildVersion, String appDisplayVersion, String appInstallUuid,
                                       String platform, int deliveryMechanism, String unityVersion) throws Exception {

        // Each string is converted once, and the same objects go to sizeOfAppDetails and to the
        // writes below, which keeps the length prefix and the written bytes in step.
        final ProtoBytes identifier = ProtoBytes.instanceof__2(appIdentifier);
        final ProtoBytes buildVersion = ProtoBytes.instanceof__2(appBuildVersion);
        final ProtoBytes displayVersion = ProtoBytes.instanceof__2(appDisplayVersion);
        final ProtoBytes installUuid = ProtoBytes.instanceof__2(appInstallUuid);
        // Holds the platform string, written as field 6; the int deliveryMechanism goes separately
        // into enum field 10.
        final ProtoBytes deliveryMechanismBytes = ProtoBytes.instanceof__2(platform);
        final ProtoBytes unityVersionBytes;


        // A null unity version leaves unityVersionBytes null, which makes both the size helper and
        // the writes below skip fields 8 and 9 together.
        if (unityVersion != null) {
            // if set this builds a unity app
            unityVersionBytes = ProtoBytes.instanceof__2(unityVersion);
        } else {
            unityVersionBytes = null;
        }


        // Field 7 with wire type 2 (length-delimited): the varint that follows must equal the byte
        // count of everything written after it, or a reader would misplace every later field.
        codedOutputStream.writeTag(7, 2);

        codedOutputStream.writeRawVarint32(sizeOfAppDetails(identifier, buildVersion, displayVersion,
                installUuid, deliveryMechanismBytes, deliveryMechanism, unityVersionBytes));

        codedOutputStream.writeBytes(1, identifier);
        codedOutputStream.writeBytes(2, displayVersion);
        codedOutputStream.writeBytes(3, installUuid);
        // Field 5 is a nested message whose only field 1 is the build version, so it needs its own
        // tag and length prefix inside the app-details body.
        codedOutputStream.writeTag(5, 2);

        // Length of the build-version submessage, the same value sizeOfAppDetails adds for field
        // 5.
        codedOutputStream.writeRawVarint32(sizeOfStringField(buildVersion));

        codedOutputStream.writeBytes(1, buildVersion);

        codedOutputStream.writeBytes(6, deliveryMechanismBytes);
        if (unityVersionBytes != null) {
            codedOutputStream.writeBytes(8, unityPlatform);
            codedOutputStream.writeBytes(9, unityVersionBytes);
        }
        // Written on every call, even for zero, just as sizeOfAppDetails always counts it.
        codedOutputStream.writeEnum(10, deliveryMechanism);
    }

    /**
     * Field 8: operating system details.
     */
    public static void writeOsDetails(CodedOutputStream codedOutputStream, String platform, String osRelease, boolean isRooted) throws Exception {
        final ProtoBytes platformBytes = ProtoBytes.instanceof__2(platform);
        final ProtoBytes osReleaseBytes = ProtoBytes.instanceof__2(osRelease);

        codedOutputStream.writeTag(8, 2);
        codedOutputStream.writeRawVarint32(sizeOfOsDetails(platformBytes, osReleaseBytes, isRooted));
        // Field 1 is the fixed enum value 3 on every call; sizeOfOsDetails counts the same
        // constant.
        codedOutputStream.writeEnum(1, 3);
        codedOutputStream.writeBytes(2, platformBytes);
        codedOutputStream.writeBytes(3, osReleaseBytes);
        codedOutputStream.writeBool(4, isRooted);
    }

    /**
     * Field 9: hardware details and device identifiers.
     */
    public static void writeDeviceDetails(CodedOutputStream codedOutputStream, int clsArchitecture, String model, int availableProcessors, long totalRam, long diskSpace, boolean isEmulator, Map<IdManager.DeviceIdentifierType, String> deviceIdentifiers, int clsState, String hardwareMaker, String modelName) throws Exception {
        // bytesOrNull keeps null as null, so a missing hardware maker or model name drops field 13
        // or 14 from both the size and the body.
        final ProtoBytes modelBytes = bytesOrNull(model);
        final ProtoBytes modelNameBytes = bytesOrNull(modelName);
        final ProtoBytes hardwareMakerBytes = bytesOrNull(hardwareMaker);

        // Field 9, length-delimited; the prefix comes from sizeOfDeviceDetails over the same
        // converted values.
        codedOutputStream.writeTag(9, 2);

        codedOutputStream.writeRawVarint32(sizeOfDeviceDetails(clsArchitecture, modelBytes,
                availableProcessors, totalRam, diskSpace, isEmulator, deviceIdentifiers,
                clsState, hardwareMakerBytes, modelNameBytes));

        codedOutputStream.writeEnum(3, clsArchitecture);
        codedOutputStream.writeBytes(4, modelBytes);
        codedOutputStream.writeUInt32(5, availableProcessors);
        codedOutputStream.writeUInt64(6, totalRam);
        codedOutputStream.writeUInt64(7, diskSpace);
        codedOutputStream.writeBool(10, isEmulator);

        // Each identifier becomes its own field-11 submessage with a length prefix from
        // sizeOfDeviceIdEntry. The map is iterated here and in sizeOfDeviceDetails, so it must not
        // change between the two passes; two entries add two tag bytes, two length varints and two
        // entry bodies to the size.
        for (Map.Entry<IdManager.DeviceIdentifierType, String> entry : deviceIdentifiers.entrySet()) {
            codedOutputStream.writeTag(11, 2);
            codedOutputStream.writeRawVarint32(sizeOfDeviceIdEntry(entry.getKey(), entry.getValue()));

            // Field 1 is the enum number from the identifier type's protobufIndex; field 2 is the
            // identifier value.
            codedOutputStream.writeEnum(1, entry.getKey().protobufIndex);
            codedOutputStream.writeBytes(2, ProtoBytes.instanceof__2(entry.getValue()));
        }
        codedOutputStream.writeUInt32(12, clsState);

        if (hardwareMakerBytes != null) {
            codedOutputStream.writeBytes(13, hardwareMakerBytes);
        }

        if (modelNameBytes != null) {
            codedOutputStream.writeBytes(14, modelNameBytes);
        }
    }

    /**
     * Field 6: user identity; the identifier is always written, the other two only when set.
     */
    public static void writeIdentity(CodedOutputStream codedOutputStream, String clsId, String nsData, String nsAccount) throws Exception {
        // A null id becomes an empty string, so field 1 is present in every identity section.
        String value = clsId == null ? "" : clsId;
        final ProtoBytes identifier = ProtoBytes.instanceof__2(value);
        final ProtoBytes username = bytesOrNull(nsData);
        final ProtoBytes email = bytesOrNull(nsAccount);


        // The body size is summed inline with the same null checks as the writes below; a write
        // added without its matching size term would break the length prefix.
        int size = 0;
        size += CodedOutputStream.computeBytesSize(1, identifier);
        if (nsData != null) {
            size += CodedOutputStream.computeBytesSize(2, username);
        }
        if (nsAccount != null) {
            size += CodedOutputStream.computeBytesSize(3, email);
        }

        codedOutputStream.writeTag(6, 2);
        codedOutputStream.writeRawVarint32(size);
        codedOutputStream.writeBytes(1, identifier);
        if (nsData != null) {
            codedOutputStream.writeBytes(2, username);
        }

        if (nsAccount != null) {
            codedOutputStream.writeBytes(3, email);
        }

    }

    /**
     * Field 10: one event with its exception, threads, device state and log.
     */
    public static void writeSessionEvent(CodedOutputStream codedOutputStream, long eventTimeStamp, String sessionId2,
                                         ExceptionInfo exceptionInfo, Thread mainThread, StackTraceElement[] mainThreadStackTraceElements,
                                         Thread[] varThreads, List<StackTraceElement[]> varThreadsStackTraceElements, Map<String, String> customAttributes,
                                         LogSource log,
                                         ActivityManager.RunningAppProcessInfo appProcessInfo, int unity,
                                         String sessionId,
                                         String platform, Float batteryLevel, int batteryVelocity,
                                         boolean proximity, long ramUsed,
                                         long diskUsed) throws Exception {
        // Built from sessionId, not sessionId2: this value ends up as field 3 of the signal-info
        // section, while sessionId2 is written as field 2 of the event itself.
        final ProtoBytes sessionGenerator = ProtoBytes.instanceof__2(sessionId);
        final ProtoBytes osReleaseBytes;

        // Dashes are stripped from platform before encoding, so "a-b-c" is stored as "abc"; a null
        // platform leaves field 4 of the signal-info section out.
        if (platform == null) {
            osReleaseBytes = null;
        } else {
            osReleaseBytes = ProtoBytes.instanceof__2(platform.replace("-", ""));
        }

        // The log bytes are read once, and the same object feeds both the event size and writeLog.
        final ProtoBytes logBytes = log.getLogBytes();

        // Missing log data only produces a debug line; the event is still written, just without
        // field 6.
        if (logBytes == null) {
            io.fabric.sdk.android.int_.arC().d("CrashlyticsCore", "No log data to include with this event.");
        }

        // The log is cleared before any of the event is written, so the bytes captured above are
        // what this event carries and a failure later in this method does not put them back.
        log.clearLog();

        // field 10 wire type 2 -> Event
        codedOutputStream.writeTag(10, 2);
        // The literal 8 is passed as customAttributesSize, which the exception-chain code uses as
        // the cap on nested exception records; the same 8 goes to writeEventDetails below so size
        // and body agree. The event body holds fields 1, 2, 3, 5 and 6, with no field 4.
        codedOutputStream.writeRawVarint32(sizeOfSessionEvent(eventTimeStamp, sessionId2,
                exceptionInfo, mainThread, mainThreadStackTraceElements, varThreads,
                varThreadsStackTraceElements, 8,
                customAttributes, appProcessInfo, unity, sessionGenerator, osReleaseBytes,
                batteryLevel, batteryVelocity, proximity, ramUsed, diskUsed, logBytes));


        // 1: timestamp
        codedOutputStream.writeUInt64(1, eventTimeStamp);

        // 2: session_id
        codedOutputStream.writeBytes(2, ProtoBytes.instanceof__2(sessionId2));

        // 3: message with exception and attributes
        writeEventDetails(codedOutputStream, exceptionInfo, mainThread, mainThreadStackTraceElements,
                varThreads, varThreadsStackTraceElements, 8,
                sessionGenerator, osReleaseBytes,
                customAttributes,
                appProcessInfo, unity);

        // 5: device state
        writeDeviceState(codedOutputStream, batteryLevel, batteryVelocity, proximity, unity,
                ramUsed, diskUsed);


        // 6: log
        writeLog(codedOutputStream, logBytes);
    }

    /**
     * Field 3 of the event.
     */
    private static void writeEventDetails(CodedOutputStream codedOutputStream, ExceptionInfo exceptionInfo, Thread mainThread,
                                          StackTraceElement[] mainThreadStackTraceElements, Thread[] varThreads,
                                          List<StackTraceElement[]> varThreadsStackTraceElements,
                                          int customAttributesSize, ProtoBytes sessionGenerator,
                                          ProtoBytes platform, Map<String, String> customAttributes,
                                          ActivityManager.RunningAppProcessInfo appProcessInfo, int unity) throws Exception {

        // 3: message with exception and attributes
        codedOutputStream.writeTag(3, 2);
        // Recomputes the details size from the same arguments writeSessionEvent used, so this
        // prefix matches the field-3 length already counted in sizeOfSessionEvent.
        codedOutputStream.writeRawVarint32(sizeOfEventDetails(exceptionInfo, mainThread,
                mainThreadStackTraceElements, varThreads, varThreadsStackTraceElements,
                customAttributesSize, sessionGenerator, platform, customAttributes,
                appProcessInfo, unity));

        writeExceptionData(codedOutputStream, exceptionInfo, mainThread, mainThreadStackTraceElements,
                varThreads, varThreadsStackTraceElements, customAttributesSize, sessionGenerator, platform);

        // An empty map writes nothing here and adds nothing in sizeOfEventDetails, whose loop
        // simply has no entries, so skipping it keeps the sizes equal.
        if (customAttributes != null && !customAttributes.isEmpty()) {
            writeCustomAttributes(codedOutputStream, customAttributes);
        }

        if (appProcessInfo != null) {
            // importance 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND, so field 3 is false
            // for a foreground process and true otherwise; without process info the field is
            // absent.
            codedOutputStream.writeBool(3, appProcessInfo.importance != 100);
        }

        // The unity value is written here as field 4 and again as field 4 of the device state.
        codedOutputStream.writeUInt32(4, unity);
    }

    /**
     * Field 1 of the event details: threads, exception chain and the fields 3 and 4 that follow.
     */
    private static void writeExceptionData(CodedOutputStream codedOutputStream, ExceptionInfo exceptionInfo, Thread mainThread, StackTraceElement[] mainThreadStackTraceElements, Thread[] varThreads, List<StackTraceElement[]> varThreadsStackTraceElements, int customAttributesSize, ProtoBytes sessionGenerator, ProtoBytes platform) throws Exception {
        // Field 1, main thread w/exception
        codedOutputStream.writeTag(1, 2);
        // Field 1 of the event details, holding all threads, the exception chain and the runtime
        // and signal sections; sizeOfExceptionData walks the same pieces in the same order.
        codedOutputStream.writeRawVarint32(sizeOfExceptionData(exceptionInfo, mainThread, mainThreadStackTraceElements,
                varThreads, varThreadsStackTraceElements, customAttributesSize, sessionGenerator, platform));

        // The main thread goes first with importance 4 and the crashed flag, which also marks each
        // of its frames; after the other threads, the exception chain follows as field 2, starting
        // at record index 1.
        writeThread(codedOutputStream, mainThread, mainThreadStackTraceElements, 4, true);

        // field 1, threads
        final int len = varThreads.length;
        // varThreads and varThreadsStackTraceElements are parallel: thread i is written with list
        // entry i, so the list needs at least varThreads.length entries or get throws
        // IndexOutOfBoundsException. These threads get importance 0 and no crashed flag.
        for (int i = 0; i < len; i++) {
            writeThread(codedOutputStream, varThreads[i], varThreadsStackTraceElements.get(i), 0, false);
        }

        // field 2
        writeExceptionChain(codedOutputStream, exceptionInfo, 1, customAttributesSize, 2);


        // Field 3
        codedOutputStream.writeTag(3, 2);
        // Field 3 always carries the same constants, two zeroValue strings and a zero, so its size
        // needs no arguments.
        codedOutputStream.writeRawVarint32(sizeOfRuntimeInfo());

        codedOutputStream.writeBytes(1, zeroValue);
        codedOutputStream.writeBytes(2, zeroValue);
        codedOutputStream.writeUInt64(3, 0L);

        // field 4
        codedOutputStream.writeTag(4, 2);
        // Field 4 holds two zero counters, the session bytes and, only when non-null, the stripped
        // platform bytes; sizeOfSignalInfo applies the same null check.
        codedOutputStream.writeRawVarint32(sizeOfSignalInfo(sessionGenerator, platform));

        codedOutputStream.writeUInt64(1, 0L);
        codedOutputStream.writeUInt64(2, 0L);
        codedOutputStream.writeBytes(3, sessionGenerator);
        if (platform != null) {
            codedOutputStream.writeBytes(4, platform);
        }
    }

    /**
     * Field 2 of the event details, once per attribute.
     */
    private static void writeCustomAttributes(CodedOutputStream codedOutputStream, Map<String, String> customAttributes) throws Exception {
        // Each attribute is its own field-2 submessage with the key as field 1 and the value as
        // field 2, sized by sizeOfCustomAttribute.
        for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
            codedOutputStream.writeTag(2, 2);
            codedOutputStream.writeRawVarint32(sizeOfCustomAttribute(entry.getKey(), entry.getValue()));
            codedOutputStream.writeBytes(1, ProtoBytes.instanceof__2(entry.getKey()));
            String value = entry.getValue();
            // A null value is written as an empty string, mirroring the same substitution in
            // sizeOfCustomAttribute so the length prefix stays right.
            if (value == null) {
                value = "";
            }
            codedOutputStream.writeBytes(2, ProtoBytes.instanceof__2(value));
        }

    }

    /**
     * Writes one exception record and recurses into its cause. Records are numbered from
     * exceptionIndex 1, and customAttributesSize is the highest index that may still nest a cause
     * in field 6; past it, the remaining causes are only counted into field 7. With a cap of 8 and
     * a chain of 10 exceptions, records 1 to 8 are nested and record 8 writes field 7 = 2.
     */
    private static void writeExceptionChain(CodedOutputStream codedOutputStream,
                                            ExceptionInfo exceptionInfo,
                                            int exceptionIndex,
                                            int customAttributesSize,
                                            int fieldIndex) throws Exception {

        // fieldIndex is 2 for the top exception inside the exception data and 6 for every nested
        // cause.
        codedOutputStream.writeTag(fieldIndex, 2);

        // sizeOfExceptionRecord follows the same recursion and cap, so this prefix covers the
        // record and all causes nested beneath it.
        codedOutputStream.writeRawVarint32(sizeOfExceptionRecord(exceptionInfo,
                exceptionIndex,
                customAttributesSize));

        // The class name is always written; the message only when non-null.
        codedOutputStream.writeBytes(1, ProtoBytes.instanceof__2(exceptionInfo.className));
        final String exceptionMessage = exceptionInfo.message;
        if (exceptionMessage != null) {
            codedOutputStream.writeBytes(3, ProtoBytes.instanceof__2(exceptionMessage));
        }
        final StackTraceElement[] stackFrames = exceptionInfo.stacktrace;

        // Every frame of an exception record goes into field 4 and is marked as crashed.
        for (StackTraceElement frame : stackFrames) {
            writeStackFrame(codedOutputStream, 4, frame, true);
        }
        ExceptionInfo cause = exceptionInfo.cause;
        int number = 0;
        if (cause != null) {
            if (exceptionIndex < customAttributesSize) {
                writeExceptionChain(codedOutputStream, cause, exceptionIndex + 1, customAttributesSize, 6);
            } else {
                // Theres more exceptions than we have room to hold, so lets just increment the number of dropped exceptions.
                while (cause != null) {
                    // Counts every remaining cause, starting with the direct one that was not
                    // nested; only that count is written, and nothing further is recursed.
                    cause = cause.cause;
                    number++;

                }
                codedOutputStream.writeUInt32(7, number);
            }
        }
    }

    /**
     * Field 1: thread name, importance and its stack frames.
     */
    private static void writeThread(
            CodedOutputStream codedOutputStream,
            Thread varThread,
            StackTraceElement[] stackTraceElements,
            int importance,
            boolean crashedFlag) throws Exception {

        // field 1
        codedOutputStream.writeTag(1, 2);
        // Thread name and frames are read both by sizeOfThread and here, so a thread renamed
        // between the two reads would make the prefix wrong.
        codedOutputStream.writeRawVarint32(sizeOfThread(varThread, stackTraceElements, importance, crashedFlag));

        // field 1.1 = name
        codedOutputStream.writeBytes(1, ProtoBytes.instanceof__2(varThread.getName()));

        // field 1.2 = index = importance
        codedOutputStream.writeUInt32(2, importance);

        // field 3: stack frames
        for (StackTraceElement frame : stackTraceElements) {
            // Frames go into field 3, each carrying the thread's crashed flag.
            writeStackFrame(codedOutputStream, 3, frame, crashedFlag);
        }
    }

    /**
     * One stack frame under the given field index.
     */
    private static void writeStackFrame(CodedOutputStream codedOutputStream, int fieldIndex, StackTraceElement frame, boolean crashedFlag) throws Exception {

        // field 1: stack frame
        codedOutputStream.writeTag(fieldIndex, 2);
        codedOutputStream.writeRawVarint32(sizeOfStackFrame(frame, crashedFlag));

        // encode line number - if native coerce to zero
        if (frame.isNativeMethod()) {
            // For a native method, field 1 carries the line number clamped at zero, so a
            // getLineNumber of -2 is written as 0; other frames get 0 here and may carry their
            // line in field 4.
            codedOutputStream.writeUInt64(1, Math.max(frame.getLineNumber(), 0));
        } else {
            codedOutputStream.writeUInt64(1, 0L);
        }

        // encode symbol -> classname + . + method
        codedOutputStream.writeBytes(2, ProtoBytes.instanceof__2(frame.getClassName() + "." + frame.getMethodName()));

        // encode file-name only if set
        if (frame.getFileName() != null) {
            codedOutputStream.writeBytes(3, ProtoBytes.instanceof__2(frame.getFileName()));
        }
        // encode offset
        if (!frame.isNativeMethod()) {
            if (frame.getLineNumber() > 0) {
                codedOutputStream.writeUInt64(4, frame.getLineNumber());
            }
        }

        // importance
        codedOutputStream.writeUInt32(5, crashedFlag ? 4 : 0);
    }

    /**
     * Field 5: device state at the time of the event.
     */
    private static void writeDeviceState(CodedOutputStream codedOutputStream, Float batteryPercent, int batteryIsCharging, boolean normalOrLandscape, int entropy, long freeRam, long diskSpace) throws Exception {
        codedOutputStream.writeTag(5, 2);
        // The size uses the same six values, including the battery null check below.
        codedOutputStream.writeRawVarint32(sizeOfDeviceState(batteryPercent, batteryIsCharging, normalOrLandscape, entropy, freeRam, diskSpace));

        // A null battery level omits field 1; otherwise it is written as a 32-bit float.
        if (batteryPercent != null) {
            codedOutputStream.writeFloat(1, batteryPercent);
        }
        // Written as sint32 with zigzag encoding, so small negative values stay short: -1 becomes
        // 1 and takes one byte.
        codedOutputStream.writeSInt32(2, batteryIsCharging);

        codedOutputStream.writeBool(3, normalOrLandscape);
        codedOutputStream.writeUInt32(4, entropy);
        codedOutputStream.writeUInt64(5, freeRam);
        codedOutputStream.writeUInt64(6, diskSpace);
    }

    /**
     * Field 6: log bytes, only when present.
     */
    private static void writeLog(CodedOutputStream codedOutputStream, ProtoBytes logBytes) throws Exception {
        // Field 6 is emitted only for non-null log bytes; sizeOfSessionEvent skips its size term
        // under the same check.
        if (logBytes != null) {
            codedOutputStream.writeTag(6, 2);
            codedOutputStream.writeRawVarint32(sizeOfLog(logBytes));
            codedOutputStream.writeBytes(1, logBytes);
        }
    }

    /*
        Size helpers for the nested messages written above.
         */
    private static int sizeOfAppDetails(ProtoBytes identifier,
                                        ProtoBytes buildVersion,
                                        ProtoBytes displayVersion,
                                        ProtoBytes installUuid,
                                        ProtoBytes deliveryMechanismBytes,
                                        int deliveryMechanism,
                                        ProtoBytes unityVersionBytes) {
        // Mirrors writeAppDetails field by field: each term is the tag, length and payload of one
        // written field, under the same unity null check.
        int nestedSize = 0;

        nestedSize += CodedOutputStream.computeBytesSize(1, identifier);
        nestedSize += CodedOutputStream.computeBytesSize(2, displayVersion);
        nestedSize += CodedOutputStream.computeBytesSize(3, installUuid);

            /*
                Add field 5
             */
        int field5Size = sizeOfStringField(buildVersion);
        // A nested field costs its tag, a varint holding its length, and the length itself; a
        // 20-byte inner message in field 5 adds 1 + 1 + 20 = 22, since fields 1 to 15 take a
        // one-byte tag and lengths under 128 a one-byte varint.
        nestedSize += CodedOutputStream.computeTagSize(5) + CodedOutputStream.computeRawVarint32Size(field5Size) + field5Size;

        nestedSize += CodedOutputStream.computeBytesSize(6, deliveryMechanismBytes);

        // field 8 + 9
        if (unityVersionBytes != null) {
            nestedSize += CodedOutputStream.computeBytesSize(8, unityPlatform);
            nestedSize += CodedOutputStream.computeBytesSize(9, unityVersionBytes);
        }
        nestedSize += CodedOutputStream.computeEnumSize(10, deliveryMechanism);

        // total size
        return nestedSize;
    }

    /**
     * Size of a message with a string value in field 1
     */
    private static int sizeOfStringField(ProtoBytes value) {
        // Counts the single field 1 of the nested build-version message in the app details.
        return CodedOutputStream.computeBytesSize(1, value);
    }


    /**
     * Field 8: operating system details.
     */
    private static int sizeOfOsDetails(ProtoBytes platformBytes,
                                       ProtoBytes osReleaseBytes, boolean runningFlag) {
        int nestedSize = 0;

        // field 1 is always 3
        nestedSize += CodedOutputStream.computeEnumSize(1, 3);

        nestedSize += CodedOutputStream.computeBytesSize(2, platformBytes);
        nestedSize += CodedOutputStream.computeBytesSize(3, osReleaseBytes);
        nestedSize += CodedOutputStream.computeBoolSize(4, runningFlag);
        return nestedSize;
    }

    // device identifiers entry in field 11
    private static int sizeOfDeviceIdEntry(IdManager.DeviceIdentifierType type, String deviceValue) {
        // Counts the enum and the value for one field-11 entry; writeDeviceDetails converts the
        // value again when writing.
        return 0 +
                // field 1
                CodedOutputStream.computeEnumSize(1, type.protobufIndex) +
                // field 2
                CodedOutputStream.computeBytesSize(2, ProtoBytes.instanceof__2(deviceValue));
    }

    /**
     * Field 9: hardware details.
     */
    private static int sizeOfDeviceDetails(int architecture, ProtoBytes model, int availableProcessors,
                                           long ramSize, long primaryDiskSize, boolean isEmulator,
                                           Map<IdManager.DeviceIdentifierType, String> deviceIdentifiers,
                                           int clsState, ProtoBytes hardwareMaker, ProtoBytes modelName) {
        int nestedSize = 0;

        // field 3
        nestedSize += CodedOutputStream.computeEnumSize(3, architecture);

        // field 4
        if (model == null) {
            nestedSize += 0;
        } else {
            nestedSize += CodedOutputStream.computeBytesSize(4, model);
        }

        // field 5
        nestedSize += CodedOutputStream.computeUInt32Size(5, availableProcessors);

        // fields 6, 7 and 10
        nestedSize += CodedOutputStream.computeUInt64Size(6, ramSize);
        nestedSize += CodedOutputStream.computeUInt64Size(7, primaryDiskSize);
        nestedSize += CodedOutputStream.computeBoolSize(10, isEmulator);

        // A null map adds nothing; each entry adds its tag, length varint and body, matching the
        // loop in writeDeviceDetails.
        if (deviceIdentifiers != null) {
            for (Map.Entry<IdManager.DeviceIdentifierType, String> entry : deviceIdentifiers.entrySet()) {
                int entrySize = sizeOfDeviceIdEntry(entry.getKey(), entry.getValue());
                nestedSize += CodedOutputStream.computeTagSize(11) + CodedOutputStream.computeRawVarint32Size(entrySize) + entrySize;
            }
        }

        nestedSize += CodedOutputStream.computeUInt32Size(12, clsState);

        if (hardwareMaker == null) {
            nestedSize += 0;
        } else {
            nestedSize += CodedOutputStream.computeBytesSize(13, hardwareMaker);
        }

        if (modelName == null) {
            nestedSize += 0;
        } else {
            nestedSize += CodedOutputStream.computeBytesSize(14, modelName);
        }

        return nestedSize;
    }

    /*
        Field 4 of the exception data.
         */
    private static int sizeOfSignalInfo(ProtoBytes sessionGenerator, final ProtoBytes field4) {
        // Each zero uint64 field costs two bytes, one for the tag and one for the value; the
        // session bytes are always counted and field 4 only when present.
        int nestedSize = 0;

        nestedSize += CodedOutputStream.computeUInt64Size(1, 0L);
        nestedSize += CodedOutputStream.computeUInt64Size(2, 0L);
        nestedSize += CodedOutputStream.computeBytesSize(3, sessionGenerator);
        if (field4 != null) {
            nestedSize += CodedOutputStream.computeBytesSize(4, field4);
        }

        return nestedSize;
    }

    /**
     * Field 10: one event.
     */
    private static int sizeOfSessionEvent(long eventTimeStamp,
                                          String sessionId,
                                          ExceptionInfo exceptionInfo,
                                          Thread mainThread,
                                          StackTraceElement[] mainThreadStackTraceElements,
                                          Thread[] varThreads,
                                          List<StackTraceElement[]> varThreadsStackTraceElements,
                                          int customAttributesSize,
                                          Map<String, String> customAttributes,
                                          ActivityManager.RunningAppProcessInfo appProcessInfo,
                                          int unity, ProtoBytes sessionGenerator,
                                          ProtoBytes platform, Float batteryLevel,
                                          int batteryVelocity, boolean proximity,
                                          long ramUsed, long diskUsed,
                                          ProtoBytes logBytes) {
        // Adds the event's top-level fields in the order writeSessionEvent emits them: 1, 2, 3, 5
        // and, when log bytes exist, 6.
        int subFieldSize = 0;

        // 1: timestamp
        subFieldSize += CodedOutputStream.computeUInt64Size(1, eventTimeStamp);

        // 2: session_id
        subFieldSize += CodedOutputStream.computeBytesSize(2, ProtoBytes.instanceof__2(sessionId));

        // 3: message with exception and attributes
        int field3size = sizeOfEventDetails(exceptionInfo,
                mainThread, mainThreadStackTraceElements, varThreads,
                varThreadsStackTraceElements, customAttributesSize,
                sessionGenerator, platform, customAttributes,
                appProcessInfo, unity);

        // Field 3 is nested, so it costs tag, length varint and body; a 300-byte body needs a
        // two-byte varint and adds 1 + 2 + 300 = 303.
        subFieldSize += CodedOutputStream.computeTagSize(3) + CodedOutputStream.computeRawVarint32Size(field3size) + field3size;

        // field 5 -> DeviceState
        int field5Size = sizeOfDeviceState(batteryLevel, batteryVelocity, proximity, unity, ramUsed, diskUsed);
        // Device state is always written, so its size term has no condition.
        subFieldSize += CodedOutputStream.computeTagSize(5) + CodedOutputStream.computeRawVarint32Size(field5Size) + field5Size;

        // field 6 -> Log
        if (logBytes != null) {
            int field6Size = sizeOfLog(logBytes);
            subFieldSize += CodedOutputStream.computeTagSize(6) + CodedOutputStream.computeRawVarint32Size(field6Size) + field6Size;

        }

        return subFieldSize;
    }

    /**
     * Field 3 of the event.
     */
    private static int sizeOfEventDetails(ExceptionInfo e, Thread mainThread, StackTraceElement[] mainThreadElements,
                                          Thread[] varThreads, List<StackTraceElement[]> varThreadsElements,
                                          int customAttributesSize,
                                          ProtoBytes sessionGenerator, ProtoBytes field4,
                                          Map<String, String> customAttributes,
                                          ActivityManager.RunningAppProcessInfo appProcessInfo,
                                          int unity) {

        int nestedSize = 0;

        int field1size = sizeOfExceptionData(e, mainThread, mainThreadElements, varThreads, varThreadsElements,
                customAttributesSize, sessionGenerator, field4);

        // The exception data is always present as field 1.
        nestedSize += CodedOutputStream.computeTagSize(1) + CodedOutputStream.computeRawVarint32Size(field1size) + field1size;

        // Each attribute entry is nested, so it adds a tag, a length varint and its own body; a
        // null map adds nothing.
        if (customAttributes != null) {
            for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
                //message with two field TLV
                int entrySize = sizeOfCustomAttribute(entry.getKey(), entry.getValue());
                // Tell codedOutputStream about field2
                nestedSize += CodedOutputStream.computeTagSize(2) + CodedOutputStream.computeRawVarint32Size(entrySize) + entrySize;
            }
        }

        if (appProcessInfo != null) {
            // Same foreground test as writeEventDetails, counted only when process info exists.
            nestedSize += CodedOutputStream.computeBoolSize(3, appProcessInfo.importance != 100);
        }

        nestedSize += CodedOutputStream.computeUInt32Size(4, unity);

        return nestedSize;
    }

    /**
     * Field 1 of the event details.
     */
    private static int sizeOfExceptionData(
            ExceptionInfo e,
            Thread mainThread,
            StackTraceElement[] mainThreadElements,
            Thread[] varThreads,
            List<StackTraceElement[]> varThreadsElements,
            int customAttributesSize,
            ProtoBytes field1,
            ProtoBytes firstFieldTag) {

        // Sums the main thread, each other thread, the exception chain and the two fixed sections,
        // in the order writeExceptionData writes them.
        int nestedSize = 0;

        // Object with field 1 repeated )
        int field1ThreadSize = sizeOfThread(mainThread, mainThreadElements, 4, true);
        // The main thread is sized with importance 4 and the crashed flag, just as writeThread is
        // called for it.
        nestedSize += CodedOutputStream.computeTagSize(1) + CodedOutputStream.computeRawVarint32Size(field1ThreadSize) + field1ThreadSize;


        // Object with field 1 repeated, one per other thread
        for (int i = 0; i < varThreads.length; i++) {
            // field
            int varThreadSize = sizeOfThread(varThreads[i], varThreadsElements.get(i), 0, false);
            // Same parallel indexing as in writeExceptionData: entry i of varThreadsElements
            // belongs to varThreads[i].
            nestedSize += CodedOutputStream.computeTagSize(1) + CodedOutputStream.computeRawVarint32Size(varThreadSize) + varThreadSize;
        }


        // The chain starts at record index 1 with the same cap, so recursion depth and the
        // dropped-count field match writeExceptionChain.
        int field2Size = sizeOfExceptionRecord(e, 1, customAttributesSize);

        nestedSize += CodedOutputStream.computeTagSize(2) + CodedOutputStream.computeRawVarint32Size(field2Size) + field2Size;

        int field3Size = sizeOfRuntimeInfo();
        // The size of field 3 in the message with exception and attributes
        nestedSize += CodedOutputStream.computeTagSize(3) + CodedOutputStream.computeRawVarint32Size(field3Size) + field3Size;

        // The size of field 4 in the message with exception and attributes
        int field4Size = sizeOfSignalInfo(field1, firstFieldTag);
        nestedSize += CodedOutputStream.computeTagSize(3) + CodedOutputStream.computeRawVarint32Size(field4Size) + field4Size;

        return nestedSize;
    }

    /**
     * Field 2 of the event details.
     */
    private static int sizeOfCustomAttribute(String key, String value) {

        return 0 +
                // key -> field1
                CodedOutputStream.computeBytesSize(1, ProtoBytes.instanceof__2(key)) +
                // value -> field2
                CodedOutputStream.computeBytesSize(2, ProtoBytes.instanceof__2(value == null ? "" : value));
    }

    /**
     * Field 5 of the event.
     */
    private static int sizeOfDeviceState(Float batteryPercent, int batteryIsCharging, boolean normalOrLandscape,
                                         int entropy, long freeRam, long diskSpace) {

        // The battery float adds its tag plus four fixed bytes only when non-null; the other five
        // fields are always counted.
        int nestedSize = 0;
        if (batteryPercent != null) {
            nestedSize += CodedOutputStream.computeFloatSize(1, batteryPercent);
        }
        nestedSize += CodedOutputStream.computeSInt32Size(2, batteryIsCharging);
        nestedSize += CodedOutputStream.computeBoolSize(3, normalOrLandscape);
        nestedSize += CodedOutputStream.computeUInt32Size(4, entropy);
        nestedSize += CodedOutputStream.computeUInt64Size(5, freeRam);
        nestedSize += CodedOutputStream.computeUInt64Size(6, diskSpace);

        return nestedSize;
    }

    /**
     * Field 6 of the event.
     */
    private static int sizeOfLog(ProtoBytes logBytes) {
        return CodedOutputStream.computeBytesSize(1, logBytes);
    }

    /**
     * One exception record of the chain, with its nested causes.
     */
    private static int sizeOfExceptionRecord(ExceptionInfo e, int exceptionIndex, int customAttributesSize) {

        // Follows writeExceptionChain step for step: class name, optional message, each frame as a
        // crashed field-4 entry, then either a nested cause or the dropped count.
        int nestedSize = 0;

        // -> type
        nestedSize += CodedOutputStream.computeBytesSize(1, ProtoBytes.instanceof__2(e.className));

        final String exceptionMessage = e.message;
        if (exceptionMessage != null) {
            nestedSize += CodedOutputStream.computeBytesSize(3, ProtoBytes.instanceof__2(exceptionMessage));
        }

        final StackTraceElement[] stackFrames = e.stacktrace;
        for (StackTraceElement frame : stackFrames) {
            int frameSize = sizeOfStackFrame(frame, true);
            nestedSize += CodedOutputStream.computeTagSize(4) + CodedOutputStream.computeRawVarint32Size(frameSize) + frameSize;
        }
        ExceptionInfo cause = e.cause;
        int number = 0;

        if (cause != null) {
            // Below the cap, the cause is sized recursively and wrapped as a nested field 6 with
            // its own tag and length varint.
            if (exceptionIndex < customAttributesSize) {
                int causeSize = sizeOfExceptionRecord(cause, exceptionIndex + 1, customAttributesSize);
                nestedSize += CodedOutputStream.computeTagSize(6) + CodedOutputStream.computeRawVarint32Size(causeSize) + causeSize;
            } else {
                // Theres more exceptions than we have room to hold, so lets just increment the number of dropped exceptions.
                while (cause != null) {
                    // At the cap, the remaining causes are counted instead; with cap 8 and 10
                    // exceptions, record 8 counts causes 9 and 10 and adds the size of field 7 =
                    // 2.
                    cause = cause.cause;
                    number++;

                }
                // The size of field 7
                nestedSize += CodedOutputStream.computeUInt32Size(7, number);
            }
        }


        return nestedSize;
    }


    /**
     * Field 3 of the exception data.
     */
    private static int sizeOfRuntimeInfo() {
        // Constant size: two bytes fields holding zeroValue plus a zero uint64, which takes a tag
        // byte and one value byte.
        int nestedSize = 0;

        nestedSize += CodedOutputStream.computeBytesSize(1, zeroValue);
        nestedSize += CodedOutputStream.computeBytesSize(2, zeroValue);
        nestedSize += CodedOutputStream.computeUInt64Size(3, 0L);

        return nestedSize;
    }


    /**
     * One stack frame.
     */
    private static int sizeOfStackFrame(StackTraceElement frame, boolean crashedFlag) {
        // Mirrors the branches of writeStackFrame: the clamped line in field 1 for native frames,
        // the symbol always, the file name if set, a positive line in field 4 for other frames,
        // then field 5.
        int nestedSize = 0;

        if (frame.isNativeMethod()) {
            nestedSize += CodedOutputStream.computeUInt64Size(1, Math.max(frame.getLineNumber(), 0));
        } else {
            nestedSize += CodedOutputStream.computeUInt64Size(1, 0L);
        }

        // classname and function concatenated in field 2
        nestedSize += CodedOutputStream.computeBytesSize(2, ProtoBytes.instanceof__2(frame.getClassName() + "." + frame.getMethodName()));

        if (frame.getFileName() != null) {
            nestedSize += CodedOutputStream.computeBytesSize(3, ProtoBytes.instanceof__2(frame.getFileName()));
        }

        if (!frame.isNativeMethod()) {
            if (frame.getLineNumber() > 0) {
                nestedSize += CodedOutputStream.computeUInt64Size(4, frame.getLineNumber());
            }
        }

        // importance
        nestedSize += CodedOutputStream.computeUInt32Size(5, crashedFlag ? 0x02 : 0);

        return nestedSize;
    }

    /**
     * One thread with its stack frames.
     */
    private static int sizeOfThread(Thread varThread, StackTraceElement[] stackTraceElements, int importance, boolean crashedFlag) {
        // Name, importance, and one nested field-3 entry per frame, each costing a tag, a length
        // varint and the frame body.
        int nestedSize = 0;

        // field1 -> name
        nestedSize += CodedOutputStream.computeBytesSize(1, ProtoBytes.instanceof__2(varThread.getName()));

        // field2 -> importance
        nestedSize += CodedOutputStream.computeUInt32Size(2, importance);

        for (StackTraceElement frame : stackTraceElements) {
            int frameSize = sizeOfStackFrame(frame, crashedFlag);
            nestedSize += CodedOutputStream.computeTagSize(3) + CodedOutputStream.computeRawVarint32Size(frameSize) + frameSize;
        }
        return nestedSize;
    }


    /**
     * Keeps null as null, so optional fields can be skipped by a plain null check in both the size
     * path and the write path.
     */
    private static ProtoBytes bytesOrNull(final String raw) {
        if (raw == null) return null;
        return ProtoBytes.instanceof__2(raw);
    }
}

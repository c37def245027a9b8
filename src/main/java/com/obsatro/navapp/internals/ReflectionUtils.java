/*
 * Reflection and JSON helpers for data objects that are dynamic proxies whose state lives in a
 * JSONObject held by a DataObjectInvocationHandler. Classes are looked up by name through
 * getClassFromName, which falls back to a table of primitive type names, and the is* predicates
 * test assignability against classes loaded once when this class initializes.
 * compareTwoDataObjects walks the public getters of two proxies and sends each one to an
 * attribute-getter, nested data object, JSONObject or equals comparison, recursing into nested
 * values. filterOutNewAPIs removes entries that an older client does not know by matching method
 * names against same-named classes in the apilevel1 compatibility package. Other helpers hand out
 * and attach nonzero uids, rebuild RuntimeExceptions from failed reflective calls, and read fields
 * from call-description JSON.
 */
package com.obsatro.navapp.internals;

import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReflectionUtils {

    private static final String TAG = "ReflectionUtils";

    /**
     * These constants initialize in textual order before the static block fills sPrimtiveTypesMap,
     * so each name here must load through Class.forName; a name that needs the primitive fallback
     * would reach the still-null map.
     */
    private static final Class<?> DATA_CLASS = getClassFromName("com.obsatro.navapp.internals.Data");

    private static final Class<?> INFO_CLASS = getClassFromName("com.obsatro.navapp.Info");

    private static final Class<?> DATA_OBJ_HANDLER_CLASS = getClassFromName("com.obsatro.navapp.internals.DataObjectInvocationHandler");

    private static final Class<?> CALLBACK_CLASS = getClassFromName("com.obsatro.navapp.internals.Callback");

    private static final Class<?> EXCEPTION_CLASS = getClassFromName("java.lang.Exception");

    private static final Class<?> RUNTIME_EXCEPTION_CLASS = getClassFromName("java.lang.RuntimeException");

    private static final Class<?> INTERNAL_EXCEPTION_CLASS = getClassFromName("com.obsatro.navui.api.NavAppInternalException");

    private static final Class<?> COLLECTION_CLASS = getClassFromName("java.util.Collection");

    private static final Class<?> COLLECTION_CLASS_LIST = getClassFromName("java.util.List");

    private static final Class<?> COLLECTION_CLASS_LIST_ARRAY = getClassFromName("java.util.ArrayList");

    private static final Class<?> JSON_CLASS = getClassFromName("org.json.JSONObject");

    private static final Class<?> JSON_ARRAY = getClassFromName("org.json.JSONArray");

    /**
     * Maps source-level primitive names to their Class objects, because Class.forName cannot
     * resolve names such as "int"; getClassFromName and isTypeNamePrimitive consult it.
     */
    private static final Map<String, Class<?>> sPrimtiveTypesMap;

    /**
     * Boxed counterparts of the primitive types, used by isPrimitiveWrapper; the list holds no
     * String.
     */
    private static final List<Class<?>> sPrimtiveWrapperTypesList;

    static {
        sPrimtiveTypesMap = new HashMap<String, Class<?>>();
        sPrimtiveTypesMap.put("int", Integer.TYPE);
        sPrimtiveTypesMap.put("float", Float.TYPE);
        sPrimtiveTypesMap.put("long", Long.TYPE);
        sPrimtiveTypesMap.put("double", Double.TYPE);
        sPrimtiveTypesMap.put("boolean", Boolean.TYPE);
        // "bool" is an extra alias for boolean, so both names resolve to Boolean.TYPE.
        sPrimtiveTypesMap.put("bool", Boolean.TYPE);
        sPrimtiveTypesMap.put("byte", Byte.TYPE);
        sPrimtiveTypesMap.put("short", Short.TYPE);
        sPrimtiveTypesMap.put("char", Character.TYPE);
        sPrimtiveTypesMap.put("void", Void.TYPE);

        sPrimtiveWrapperTypesList = new ArrayList<Class<?>>();
        sPrimtiveWrapperTypesList.add(Integer.class);
        sPrimtiveWrapperTypesList.add(Float.class);
        sPrimtiveWrapperTypesList.add(Long.class);
        sPrimtiveWrapperTypesList.add(Double.class);
        sPrimtiveWrapperTypesList.add(Boolean.class);
        sPrimtiveWrapperTypesList.add(Byte.class);
        sPrimtiveWrapperTypesList.add(Short.class);
        sPrimtiveWrapperTypesList.add(Character.class);
        sPrimtiveWrapperTypesList.add(Void.class);
    }

    /**
     * Reserves the next uid from the shared counter, then attaches it; if setUidToDataObject
     * throws because a uid is already present, the reserved number is not returned to the counter.
     */
    public static void addNewUidToDataObject(DataObjectInvocationHandler dataObjectProxy) {
        final int uID = getNewUid();

        setUidToDataObject(dataObjectProxy, uID);
    }

    /**
     * Works on any Collection implementation and returns whatever its add returns, e.g. false from
     * a Set that already holds the element; a non-collection throws NavAppInternalException, and a
     * null collectionObject fails on getClass.
     */
    public static boolean addObjectToCollection(Object collectionObject, Object object) {
        if (isCollectionClass(collectionObject.getClass())) {
            Collection collection = (Collection) collectionObject;

            return collection.add(object);
        }
        throw new NavAppInternalException("addObjectToCollection - NOT a collection [" + collectionObject.getClass().getName() + "]");
    }

    /**
     * Acts on the raw JSON rather than on a handler, and keeps the same rules as
     * setUidToDataObject: the uid must be nonzero and may be written once only.
     */
    public static void addUidToDataObject(JSONObject json, int uid) {
        if (uid == 0) {
            throw new NavAppInternalException("Trying to remove UID from DataObject");
        }
        // optInt yields 0 both for a missing "uid" key and for a value that is not numeric, so
        // either case counts as having no uid yet.
        if (json.optInt("uid") != 0) {
            throw new NavAppInternalException("DataObject already contains a UID");
        }
        try {
            json.put("uid", uid);
        } catch (JSONException jsonException) {
            throw new NavAppInternalException("JSONException when trying to add UID", jsonException);
        }
    }

    /**
     * Matches by name only, so any overload with the same name counts as present regardless of
     * parameter types.
     */
    private static boolean checkIfMethodExist(Method[] methods, String methodName) {
        for (Method method : methods) {
            if (methodName.equals(method.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shares its threshold with clientSupportsNewProtocol, so every level falls into exactly one
     * of the two cases: 2 needs filtering, 3 uses the new protocol.
     */
    public static boolean clientNeedApiFiltering(int clientApiLevel) {
        return clientApiLevel < 3;
    }

    public static boolean clientSupportsNewProtocol(int clientApiLevel) {
        return clientApiLevel >= 3;
    }

    /**
     * Compares one attribute getter by reading the raw JSON of both proxies, not by calling the
     * getter; both objects must be proxies backed by DataObjectInvocationHandler, otherwise
     * Proxy.getInvocationHandler or the cast throws.
     */
    private static boolean compareTwoAttributeGetterMethods(Data dataObject1, Data dataObject2, Method method, String methodName) {
        if (DEBUG_DATA_OBJECT_COMPARISON) {
            if (Log.V) {
                Log.v(TAG, ">> compareTwoAttributeGetterMethods methodName[" + methodName + "]");
            }
        }
        // Both objects are checked separately because only the class of dataObject1 was tested by
        // the caller.
        if (!ReflectionUtils.isMethodInfoClassAttributeGetter(dataObject1.getClass(), methodName)) {
            if (Log.V) {
                Log.v(TAG, "compareTwoAttributeGetterMethods fail arg 1 [" + dataObject1 + "] is not a AttributeGetter object");
            }
            return false;
        }
        if (!ReflectionUtils.isMethodInfoClassAttributeGetter(dataObject2.getClass(), methodName)) {
            if (Log.V) {
                Log.v(TAG, "compareTwoAttributeGetterMethods fail arg 2 [" + dataObject2 + "] is not a AttributeGetter object");
            }
            return false;
        }
        Class<?>[] classArray = method.getParameterTypes();
        if (DEBUG_DATA_OBJECT_COMPARISON) {
            if (Log.V) {
                Log.v(TAG, "   > params[" + classArray.length + "]");
            }
        }
        // Only getters taking exactly one parameter are compared; an attribute getter with any
        // other parameter count is treated as equal.
        if (classArray.length == 1) {
            final String attrName = methodName;
            // The JSON key is the method name itself, and optJSONObject gives null when that key
            // is missing or holds a non-object, so two objects that both lack it compare as equal.
            JSONObject attrObj1 = ((DataObjectInvocationHandler) Proxy.getInvocationHandler(dataObject1)).getData().optJSONObject(attrName);
            JSONObject attrObj2 = ((DataObjectInvocationHandler) Proxy.getInvocationHandler(dataObject2)).getData().optJSONObject(attrName);
            if (!compareTwoJSONObjects(attrObj1, attrObj2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Deep equality for two data proxies. Two nulls are equal, one null is not, both must be Data
     * subtypes of the same runtime class, and every public getter must then agree, with nested
     * Data and JSONObject results compared recursively.
     */
    public static boolean compareTwoDataObjects(Data obj1, Data obj2) {
        if (DEBUG_DATA_OBJECT_COMPARISON) {
            if (Log.V) {
                Log.v(TAG, ">> compareTwoDataObjects obj1[" + obj1 + "] obj2[" + obj2 + "]");
            }
        }
        if (obj1 == null || obj2 == null) {
            if (obj1 != obj2) {
                if (Log.V) {
                    Log.v(TAG, "compareTwoDataObjects fail obj1[" + obj1 + "] obj2[" + obj2 + "]");
                }
                return false;
            } else {
                return true;
            }
        }
        if (!ReflectionUtils.isDataClass(obj1.getClass())) {
            if (Log.V) {
                Log.v(TAG, "compareTwoDataObjects fail arg 1 [" + obj1 + "] is not a Data object");
            }
            return false;
        }
        if (!ReflectionUtils.isDataClass(obj2.getClass())) {
            if (Log.V) {
                Log.v(TAG, "compareTwoDataObjects fail arg 2 [" + obj2 + "] is not a Data object");
            }
            return false;
        }
        // The runtime classes are the proxy classes, so two proxies implementing the same
        // interfaces normally share one class, while different interfaces fail here before any
        // getter is read.
        if (!obj1.getClass().equals(obj2.getClass())) {
            if (Log.V) {
                Log.v(TAG, "compareTwoDataObjects fail Data objects are not the same class");
            }
            return false;
        }

        Method[] methods2 = obj2.getClass().getMethods();
        Method[] methods1 = obj1.getClass().getMethods();
        if (methods1.length != methods2.length) {
            if (Log.V) {
                Log.v(TAG, "compareTwoDataObjects fail different number of methods [" + methods1.length + "][" + methods2.length + "]");
            }
            return false;
        }

        for (Method method : methods1) {
            String methodName = method.getName();

            // isProxyMethod drops names that also appear among the public methods of
            // java.lang.reflect.Proxy, which include the inherited getClass, so Class objects are
            // never compared.
            if (isMethodGetter(methodName) && !isProxyMethod(methodName)) {
                if (DEBUG_DATA_OBJECT_COMPARISON) {
                    if (Log.V) {
                        Log.v(TAG, "   > methodName[" + methodName + "]");
                    }
                }

                Class<?> returnType = method.getReturnType();

                // Info attribute getters bypass invocation and compare raw JSON entries, because
                // they take an argument that a plain no-argument call cannot supply.
                if (isMethodInfoClassAttributeGetter(obj1.getClass(), methodName)) {
                    if (DEBUG_DATA_OBJECT_COMPARISON) {
                        if (Log.V) {
                            Log.v(TAG, "     isAttributeGetter");
                        }
                    }
                    if (!compareTwoAttributeGetterMethods(obj1, obj2, method, methodName)) {
                        return false;
                    }
                } else {
                    // A NavAppInternalException from invokeMethod leaves the value null, so a
                    // getter that needs arguments (IllegalArgumentException) yields null on both
                    // sides and counts as equal; an exception thrown by the getter itself arrives
                    // wrapped in RuntimeException and escapes this method.
                    Object ret1 = null;
                    Object ret2 = null;

                    try {
                        ret1 = invokeMethod(method, obj1);
                    } catch (NavAppInternalException navAppInternalException) {
                    }

                    try {
                        ret2 = invokeMethod(method, obj2);
                    } catch (NavAppInternalException navAppInternalException) {
                    }

                    // The declared return type, not the runtime value, chooses the comparison, so
                    // a getter declared as Object that returns a data proxy falls through to
                    // equals.
                    if (isDataClass(returnType)) {
                        if (DEBUG_DATA_OBJECT_COMPARISON) {
                            if (Log.V) {
                                Log.v(TAG, "     isDataClass[" + returnType + "]");
                            }
                        }

                        if (!compareTwoDataObjects((Data) ret1, (Data) ret2)) {
                            return false;
                        }
                    } else if (isJsonClass(returnType)) {
                        if (DEBUG_DATA_OBJECT_COMPARISON) {
                            if (Log.V) {
                                Log.v(TAG, "     isJsonClass[" + returnType + "]");
                            }
                        }
                        if (!compareTwoJSONObjects((JSONObject)ret1, (JSONObject)ret2)) {
                            return false;
                        }
                    } else {
                        if (DEBUG_DATA_OBJECT_COMPARISON) {
                            if (Log.V) {
                                Log.v(TAG, "     comparing [" + ret1 + "][" + ret2 + "]");
                            }
                        }

                        // Primitive results come back boxed from Method.invoke, so equals compares
                        // wrappers; an Integer 1 and a Long 1 are not equal.
                        if (ret1 == null || ret2 == null) {
                            if (ret1 != ret2) {
                                if (Log.V) {
                                    Log.v(TAG, "compareTwoDataObjects fail method[" + methodName + "] ret1[" + ret1 + "] ret2[" + ret2 + "]");
                                }
                                return false;
                            }
                        } else {
                            if (!ret1.equals(ret2)) {
                                if (Log.V) {
                                    Log.v(TAG, "compareTwoDataObjects fail method[" + methodName + "] ret1[" + ret1 + "] ret2[" + ret2 + "]");
                                }
                                return false;
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Structural equality for two JSONObjects: equal key counts, then every key of the first must
     * map to an equal value in the second, recursing into nested JSONObjects.
     */
    private static boolean compareTwoJSONObjects(JSONObject dataObject1, JSONObject dataObject2) {
        if (DEBUG_DATA_OBJECT_COMPARISON) {
            if (Log.V) {
                Log.v(TAG, ">> compareTwoJSONObjects obj1[" + dataObject1 + "] obj2[" + dataObject2 + "]");
            }
        }
        if (dataObject1 == null || dataObject2 == null) {
            if (dataObject1 != dataObject2) {
                if (Log.V) {
                    Log.v(TAG, "compareTwoJSONObjects fail obj1[" + dataObject1 + "] obj2[" + dataObject2 + "]");
                }
                return false;
            } else {
                if (Log.V) {
                    Log.v(TAG, "compareTwoJSONObjects both are null");
                }
                return true;
            }
        }

        if (!isJsonClass(dataObject1.getClass())) {
            if (Log.V) {
                Log.v(TAG, "compareTwoJSONObjects fail arg 1 [" + dataObject1 + "] is not a JSONObject");
            }
            return false;
        }

        if (!isJsonClass(dataObject2.getClass())) {
            if (Log.V) {
                Log.v(TAG, "compareTwoJSONObjects fail arg 2 [" + dataObject2 + "] is not a JSONObject");
            }
            return false;
        }

        // Equal sizes plus every key of the first being found in the second means the two key sets
        // are identical, so the keys of dataObject2 need no separate loop.
        int size1 = dataObject1.length();
        int size2 = dataObject2.length();

        if (size1 != size2) {
            if (Log.V) {
                Log.v(TAG, "compareTwoJSONObjects fail different number of keys [" + dataObject1.length() + "][" + dataObject2.length() + "]");
            }
            return false;
        }

        @SuppressWarnings("unchecked")
        Iterator<String> iterator = dataObject1.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();

            if (DEBUG_DATA_OBJECT_COMPARISON) {
                if (Log.V) {
                    Log.v(TAG, "   > json-key[" + key + "]");
                }
            }

            // opt returns null for a key missing from dataObject2, while keys taken from
            // dataObject1 give a non-null value, so a missing key counts as a mismatch.
            Object ret1 = dataObject1.opt(key);
            Object ret2 = dataObject2.opt(key);

            if (ret1 == null || ret2 == null) {
                if (DEBUG_DATA_OBJECT_COMPARISON) {
                    if (Log.V) {
                        Log.v(TAG, "     comparing [" + ret1 + "][" + ret2 + "]");
                    }
                }

                if (ret1 != ret2) {
                    if (Log.V) {
                        Log.v(TAG, "compareTwoJSONObjects fail method[" + key + "] ret1[" + ret1 + "] ret2[" + ret2 + "]");
                    }
                    return false;
                }
            } else {
                // A nested JSONObject in the first must be matched by a JSONObject in the second;
                // anything else in the second fails before the recursive call.
                if (isJsonClass(ret1.getClass())) {
                    if (DEBUG_DATA_OBJECT_COMPARISON) {
                        if (Log.V) {
                            Log.v(TAG, "     isJsonClass[" + ret1.getClass() + "]");
                        }
                    }

                    if (!isJsonClass(ret2.getClass()) || !compareTwoJSONObjects((JSONObject) ret1, (JSONObject) ret2)) {
                        return false;
                    }
                } else {
                    if (DEBUG_DATA_OBJECT_COMPARISON) {
                        if (Log.V) {
                            Log.v(TAG, "     comparing [" + ret1 + "][" + ret2 + "]");
                        }
                    }

                    // Any other value, including JSON arrays and numbers, goes through that
                    // value's own equals, so numbers match only when their boxed types also match.
                    if (!ret1.equals(ret2)) {
                        if (Log.V) {
                            Log.v(TAG, "compareTwoJSONObjects fail method[" + key + "] ret1[" + ret1 + "] ret2[" + ret2 + "]");
                        }

                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * E.g. ("a.b", "Route") gives "a.b.RouteImpl"; no check is made that the class exists.
     */
    public static String constructFullClassNameImpl(String packageName, String className) {
        return packageName + "." + className + "Impl";
    }

    /**
     * Only List types are supported and each one produces a new ArrayList, e.g. List.class or
     * ArrayList.class; Set, Collection itself and non-collections throw NavAppInternalException.
     */
    public static Object createCollection(Class<?> collectionClass) {
        if (isCollectionClass(collectionClass)) {
            if (COLLECTION_CLASS_LIST.isAssignableFrom(collectionClass)) {
                try {
                    return COLLECTION_CLASS_LIST_ARRAY.newInstance();
                } catch (InstantiationException instantiationException) {
                    throw new NavAppInternalException("Failed instantiating [" + COLLECTION_CLASS_LIST_ARRAY.getName() + "]", instantiationException);
                } catch (IllegalAccessException illegalAccessException) {
                    throw new NavAppInternalException("Can't access constructor for [" + COLLECTION_CLASS_LIST_ARRAY.getName() + "]",
                            illegalAccessException);
                }
            }
        }
        throw new NavAppInternalException("getCollectionType - non supported Collection type [" + collectionClass.getName() + "]");
    }

    /**
     * Takes the interface name from the "interface" field of the call JSON and delegates; a
     * missing field appears as "null" in the message.
     */
    public static RuntimeException createExceptionForInvokeError(Throwable originalException, JSONObject json) {
        final String interfaceName = getInterfaceName(json);

        return createExceptionForInvokeError(originalException, json, interfaceName);
    }

    /**
     * Rebuilds the innermost cause of a failed call as a new RuntimeException that also names the
     * call. originalException must be non-null. E.g. a wrapper around IllegalStateException("x")
     * for method "foo" on "Bar" yields IllegalStateException("when calling 'foo' on class 'Bar',
     * message 'x'") carrying the stack trace of the cause.
     */
    public static RuntimeException createExceptionForInvokeError(Throwable originalException, JSONObject json, String interfaceName) {
        final String methodName = getMethodName(json);
        Throwable topLevelException = originalException;
        Throwable topLevelCause = topLevelException;

        // Walk down to the innermost cause
        while (topLevelCause != null) {
            topLevelException = topLevelCause;
            topLevelCause = topLevelCause.getCause();
        }

        final StringBuilder sb = new StringBuilder("");

        sb.append("when calling '").append(methodName);
        sb.append("' on class '").append(interfaceName);
        sb.append("', message '").append(topLevelException.getMessage()).append("'");

        final RuntimeException retException;
        final StackTraceElement[] stackTrace = topLevelException.getStackTrace();
        final String exceptionClassName = topLevelException.getClass().getName();

        if (Log.D) {
            Log.d(TAG, "createExceptionForInvokeError - topLevelCause name[" + exceptionClassName + "] creating Exception with message[" + sb.toString() + "]");
        }

        // If the class name of the cause cannot be loaded here, getClassFromName throws
        // NavAppInternalException and the fallback below is not reached.
        final Class<?> exceptionClass = getClassFromName(exceptionClassName);

        retException = createRuntimeExceptionFromClass(exceptionClass, sb.toString());
        // null means the class is a checked exception or has no usable public String constructor;
        // a plain RuntimeException is used instead, with the original class name prefixed so the
        // type is not lost from the message.
        if (retException == null) {
            sb.insert(0, topLevelException.getClass().getName() + " ");
            final RuntimeException newRetException = new RuntimeException(sb.toString());
            newRetException.setStackTrace(stackTrace);
            return newRetException;
        }
        // The stack trace of the innermost cause replaces the trace of the new exception, so it
        // points at where the failure happened rather than at this helper.
        retException.setStackTrace(stackTrace);
        return retException;
    }

    /**
     * Returns an instance built through a public (String) constructor, or null when the class is
     * not a RuntimeException subtype or construction fails; every failure is logged, never thrown.
     */
    public static RuntimeException createRuntimeExceptionFromClass(Class<?> exceptionClass, String msg) {
        if (isRuntimeExceptionClass(exceptionClass)) {
            Class<?>[] strParameterType = new Class<?>[] { String.class };

            try {
                // getConstructor finds only public constructors, so a class with only a non-public
                // (String) constructor also ends in null.
                Constructor<?> constructor = exceptionClass.getConstructor(strParameterType);

                try {
                    return (RuntimeException) constructor.newInstance(msg);
                } catch (IllegalArgumentException il) {
                    if (Log.E) {
                        Log.e(TAG, "createRuntimeExceptionFromClass wrong arguments [" + msg + "]", il);
                    }
                } catch (InstantiationException instantiationExceprion) {
                    if (Log.E) {
                        Log.e(TAG, "createRuntimeExceptionFromClass failed instantiating", instantiationExceprion);
                    }
                } catch (IllegalAccessException accessException) {
                    if (Log.E) {
                        Log.e(TAG, "createRuntimeExceptionFromClass failed accessing", accessException);
                    }
                } catch (InvocationTargetException invocationException) {
                    if (Log.E) {
                        Log.e(TAG, "createRuntimeExceptionFromClass failed invoking", invocationException);
                    }
                }

            } catch (NoSuchMethodException noMethodEx) {
                if (Log.E) {
                    Log.e(TAG, "createRuntimeExceptionFromClass failed finding contructor", noMethodEx);
                }
            }
        } else {
            if (Log.D) {
                Log.d(TAG, "createRuntimeExceptionFromClass this IS NOT a RuntimeException");
            }
        }
        return null;
    }

    /**
     * A missing or non-numeric "api_level" reads as 0, which falls on the old-protocol side of the
     * threshold.
     */
    public static int dataObjectProtocolVersion(final JSONObject dataObject) {
        return dataObject.optInt("api_level", 0);
    }

    public static boolean dataObjectWithNewProtocol(final JSONObject dataObject) {
        return clientSupportsNewProtocol(dataObject.optInt("api_level", 0));
    }

    /**
     * The JSON is pretty-printed with an indent of two spaces, and only when debug logging is
     * enabled; a formatting failure is logged and not thrown.
     */
    public static void dumpObject(final String logTag, final String message, final JSONObject jsonObject) {
        if (Log.D) {
            Log.d(logTag, message);
        }

        try {
            if (Log.D) {
                Log.d(logTag, jsonObject.toString(2));
            }
        } catch (JSONException e) {
            if (Log.E) {
                Log.e(logTag, "dumpObject - failed formatting JSON object to dump", e);
            }
        }
    }

    public static void dumpObject(final String logTag, final JSONObject jsonObject) {
        dumpObject(logTag, "Dumping JSON object", jsonObject);
    }

    /**
     * E.g. "a.b.Route" gives "Route", and a name without a dot is returned unchanged.
     */
    public static String extractClassName(String fullClassName) {
        String retName = fullClassName;
        int index = fullClassName.lastIndexOf(".");

        if (index != -1) {
            retName = retName.substring(index + 1);
        }
        return retName;
    }

    /**
     * Gives the class or interface that declares the method, which for an inherited method is the
     * ancestor, not the type it was looked up on.
     */
    public static String extractInterfaceNameFromMethod(final Method method) {
        final Class<?> declarationClass = method.getDeclaringClass();

        return declarationClass.getName();
    }

    /**
     * Rebuilds the Proxy method list on every call, which happens once for each getter compared.
     */
    private static boolean isProxyMethod(final String methodName) {
        final Method[] methods = Proxy.class.getMethods();

        for (final Method method : methods) {
            final String proxyMethodName = method.getName();

            if (methodName.equals(proxyMethodName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Mutates the JSON behind a data proxy in place so that it only holds entries an api level 1
     * client knows. dataObject must be a proxy backed by DataObjectInvocationHandler; a null
     * object is ignored.
     */
    public static void filterOutNewAPIs(Class<?> dataClass, Object dataObject) {
        if (dataObject != null) {
            DataObjectInvocationHandler dataObjectProxy = (DataObjectInvocationHandler) Proxy.getInvocationHandler(dataObject);
            JSONObject json = dataObjectProxy.getData();
            final String className = dataClass.getName();
            Class<?> equivalentClass = null;

            try {
                /*
                 * If class does not exist in the previous API,
                 * getCompatibilityClass will throw an exception and
                 * we don't need to filter anything
                 */
                equivalentClass = getCompatibilityClass(className);
            } catch (NavAppInternalException e) {
                if (Log.I) {
                    Log.i(TAG, "filterOutNewAPIs can't find [" + className + "]");
                }
                return;
            }

            // Both lists are public methods, and matching is by name alone.
            final Method[] equivalentMethods = equivalentClass.getMethods();
            final Method[] methodsToFilter = dataClass.getMethods();

            for (Method method : methodsToFilter) {
                final String methodToFilter = method.getName();
                // A name missing from the older class means the attribute is new, so its entry is
                // dropped.
                if (!checkIfMethodExist(equivalentMethods, methodToFilter)) {
                    /*
                     * Method does not exist in the previous API,
                     * so we need to filter it out.
                     */
                    try {
                        if (Log.I) {
                            Log.i(TAG, "filterOutNewAPIs is removing [" + methodToFilter + "] from [" + className + "]");
                        }
                        // Putting null removes the key in org.json; the key removed is the method
                        // name, and a failure is only printed.
                        json.put(methodToFilter, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A nested data object also needs its new attributes filtered out
                    Class<?> returnType = method.getReturnType();
                    if (isDataClass(returnType)) {
                        // Only methods that exist in both versions are followed into nested data
                        // objects; the call passes no arguments, so a Data-returning method that
                        // takes parameters makes invokeMethod throw NavAppInternalException out of
                        // this method.
                        Object returnObject = invokeMethod(method, dataObject);
                        if (returnObject != null) {
                            filterOutNewAPIs(returnType, returnObject);
                        }
                    }
                }
            }
        }
    }

    /**
     * Tries a normal class load first and then primitive names, e.g. "java.lang.String" loads
     * directly, "int" gives Integer.TYPE, and an unknown name throws NavAppInternalException.
     */
    public static Class<?> getClassFromName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classException) {

            // Lets try to find a Primitive Type
            if (Log.V) {
                Log.v(TAG + ".getClassFromName", "Cannot find class[" + className + "] trying to find a Primitive type instead...");
            }

            if (sPrimtiveTypesMap.containsKey(className)) {
                return sPrimtiveTypesMap.get(className);
            }
            throw new NavAppInternalException("Cannot find class[" + className + "]");
        }
    }

    /**
     * obj must be a Collection; any other object fails the cast with ClassCastException.
     */
    public static Iterator<?> getCollectionIterator(Object obj) {
        Collection<?> collection = (Collection<?>) obj;

        return collection.iterator();
    }

    /**
     * Any List subtype reports the name "java.util.List", matching what createCollection can
     * build; other types throw.
     */
    public static String getCollectionType(Class<?> collectionClass) {
        if (isCollectionClass(collectionClass)) {
            if (COLLECTION_CLASS_LIST.isAssignableFrom(collectionClass)) {
                return COLLECTION_CLASS_LIST.getName();
            }
        }
        throw new NavAppInternalException("getCollectionType - non supported Collection type [" + collectionClass.getName() + "]");
    }

    /**
     * Maps a name to the same simple name in the apilevel1 compatibility package. For example,
     * "x.y.Route" gives "com.obsatro.navapp.compatibility.apilevel1.Route". A name without a dot is
     * used whole. Throws NavAppInternalException if no such class exists.
     */
    private static Class<?> getCompatibilityClass(String fullName) {
        int index = fullName.lastIndexOf('.');
        String className = fullName.substring(index + 1);
        className = "com.obsatro.navapp.compatibility.apilevel1." + className;

        return getClassFromName(className);
    }

    /**
     * Rejects anything that is not a DataObjectInvocationHandler, including the proxy itself,
     * which must first be unwrapped with Proxy.getInvocationHandler.
     */
    public static Class<?> getDataClassFromHandler(Object obj) {
        if (isDataObjectHandlerClass(obj.getClass())) {
            DataObjectInvocationHandler handler = (DataObjectInvocationHandler) obj;

            return handler.getDataClass();
        }
        throw new NavAppInternalException("getDataClassFromHandler - Object (" + obj.getClass().getName() + ") is NOT a DataObjectInvocationHandler");
    }

    /**
     * getDeclaredMethods returns only the methods declared directly on Info, including non-public
     * ones, and none that it inherits.
     */
    public static Method[] getInfoClassMethods() {
        return INFO_CLASS.getDeclaredMethods();
    }

    /**
     * Returns the result of the first public method whose return type is exactly the named class,
     * called with no arguments; a subtype does not match. Returns null for a null object or no
     * match. getMethods has no fixed order, so with several matches the one chosen is not fixed.
     */
    public static Object getInterfaceImplFromObject(Object object, String methodFullName) {
        if (object != null) {
            Class<?> callbackInterfaceClass = getClassFromName(methodFullName);
            Method[] methods = object.getClass().getMethods();

            for (Method method : methods) {
                Class<?> returnType = method.getReturnType();

                if (returnType == callbackInterfaceClass) {
                    return invokeMethod(method, object);
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the "interface" key is absent.
     */
    public static String getInterfaceName(JSONObject json) {
        return json.optString("interface", null);
    }

    public static String getMethodName(JSONObject json) {
        return json.optString("method", null);
    }

    /**
     * Looks for a no-argument method first; for Info types it then tries the single-String
     * overload declared on Info, and otherwise rethrows the original NoSuchMethodException.
     */
    public static Method getMethodOrInfoClassMethod(Class<?> objClass, String methodName) throws NoSuchMethodException {

        try {
            return objClass.getMethod(methodName);
        } catch (NoSuchMethodException noMethodEx) {
            if (isInfoClass(objClass)) {
                final Class<?>[] argClass = new Class<?>[] { String.class };
                // The second lookup throws its own NoSuchMethodException when Info has no such
                // String overload either.
                return INFO_CLASS.getMethod(methodName, argClass);
            }
            throw noMethodEx;
        }
    }

    /**
     * Produces plain name strings such as "int", "java.lang.String" or "[I" for an int array, in
     * declaration order.
     */
    public static JSONArray getMethodParamsAsArray(Method method) {
        JSONArray paramArray = new JSONArray();

        Class<?>[] params = method.getParameterTypes();

        for (Class<?> param : params) {
            paramArray.put(param.getName());
        }
        return paramArray;
    }

    /**
     * Expects a different shape than getMethodParamsAsArray produces: each element is a JSONObject
     * whose key is the type name, and its value is ignored. A non-object element is wrapped as
     * NavAppInternalException.
     */
    public static Class<?>[] getMethodParamsTypes(JSONArray paramsArray) {
        try {
            int len = paramsArray.length();
            Class<?>[] classArray = new Class<?>[len];

            for (int index = 0; index < len; index++) {
                JSONObject obj = paramsArray.getJSONObject(index);
                Iterator<?> iter = obj.keys();

                // Only one key is read; JSONObject key order is not defined, so an element with
                // several keys gives whichever comes first, and an empty element throws.
                if (iter.hasNext()) {
                    String className = String.valueOf(iter.next());
                    Class<?> classType = getClassFromName(className);

                    classArray[index] = classType;
                } else {
                    throw new NavAppInternalException("Malformatted JSONObject");
                }
            }
            return classArray;
        } catch (JSONException jsonException) {
            throw new NavAppInternalException("Cannot extract arguments", jsonException);
        }
    }

    /**
     * Shared counter behind getNewUid; 0 is reserved as the "no uid" value that the setters
     * reject.
     */
    private static int sUID = 0;

    /**
     * Synchronized so concurrent callers each get a distinct value. After Integer.MAX_VALUE the
     * increment wraps to Integer.MIN_VALUE, so negative uids follow before the counter climbs back
     * toward zero.
     */
    private static synchronized int getNewUid() {
        int retUid = ReflectionUtils.sUID + 1;

        ReflectionUtils.sUID = retUid;
        // Skips the reserved value: with sUID at -1 the next value would be 0, so 1 is returned
        // and stored instead.
        if (ReflectionUtils.sUID == 0) {
            retUid = ReflectionUtils.sUID + 1;
            ReflectionUtils.sUID = retUid;
        }
        return retUid;
    }

    /**
     * -1 marks a missing "request-id".
     */
    public static int getRequestId(JSONObject json) {
        return json.optInt("request-id", -1);
    }

    /**
     * Converts reflection failures into unchecked exceptions: bad arguments or access become
     * NavAppInternalException, while an exception thrown by the invoked method itself is wrapped
     * in a plain RuntimeException, so catch blocks for NavAppInternalException do not intercept
     * it.
     */
    public static Object invokeMethod(Method method, Object dataObject, Object... args) {
        try {
            return method.invoke(dataObject, args);
        } catch (IllegalArgumentException illArgException) {
            throw new NavAppInternalException(illArgException);
        } catch (IllegalAccessException illegalAccessException) {
            throw new NavAppInternalException(illegalAccessException);
        } catch (InvocationTargetException invocationException) {
            throw new RuntimeException(invocationException);
        }
    }

    /**
     * Each is* class predicate also accepts subtypes, because isAssignableFrom is true for the
     * type itself and for anything extending or implementing it.
     */
    public static boolean isCollectionClass(Class<?> clazz) {
        return COLLECTION_CLASS.isAssignableFrom(clazz);
    }

    public static boolean isDataClass(Class<?> clazz) {
        return DATA_CLASS.isAssignableFrom(clazz);
    }

    public static boolean isDataObjectHandlerClass(Class<?> clazz) {
        return DATA_OBJ_HANDLER_CLASS.isAssignableFrom(clazz);
    }

    public static boolean isEnumClass(Class<?> clazz) {
        return clazz.isEnum();
    }

    public static boolean isExceptionClass(Class<?> exceptionClass) {
        return EXCEPTION_CLASS.isAssignableFrom(exceptionClass);
    }

    public static boolean isInfoClass(Class<?> dataClass) {
        return INFO_CLASS.isAssignableFrom(dataClass);
    }

    public static boolean isInternalException(Class<?> exceptionClass) {
        return INTERNAL_EXCEPTION_CLASS.isAssignableFrom(exceptionClass);
    }

    public static boolean isJsonArray(Class<?> clazz) {
        return JSON_ARRAY.isAssignableFrom(clazz);
    }

    public static boolean isJsonClass(Class<?> clazz) {
        return JSON_CLASS.isAssignableFrom(clazz);
    }

    /**
     * Name-only test by suffix, e.g. "addRouteListener" matches; the class is not inspected.
     */
    public static boolean isListener(String methodName) {
        return methodName.endsWith("Listener");
    }

    public static boolean isListenerClass(Class<?> clazz) {
        return CALLBACK_CLASS.isAssignableFrom(clazz);
    }

    /**
     * Pure prefix test, so any name starting with "get", such as getClass, counts as a getter.
     */
    public static boolean isMethodGetter(String method) {
        return method.startsWith("get");
    }

    /**
     * Requires both an Info type and the "getAttribute" prefix, which "getAttributes" would also
     * match.
     */
    public static boolean isMethodInfoClassAttributeGetter(Class<?> objClass, String method) {
        if (isInfoClass(objClass) && method.startsWith("getAttribute")) {
            return true;
        }
        return false;
    }

    public static boolean isMethodSetter(String method) {
        return method.startsWith("set");
    }

    /**
     * Boxed types are not included, e.g. Integer.class gives false here; isPrimitiveWrapper covers
     * them.
     */
    public static boolean isPrimitiveOrStringClass(Class<?> clazz) {
        return clazz.isPrimitive() || clazz.getName().equals("java.lang.String");
    }

    /**
     * Every listed wrapper is final, so isAssignableFrom here amounts to an exact class match,
     * e.g. Integer.class is true and Number.class is false.
     */
    public static boolean isPrimitiveWrapper(Class<?> clazz) {

        for (Class<?> wrapper : sPrimtiveWrapperTypesList) {
            if (wrapper.isAssignableFrom(clazz)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isRuntimeExceptionClass(Class<?> exceptionClass) {
        return RUNTIME_EXCEPTION_CLASS.isAssignableFrom(exceptionClass);
    }

    /**
     * Also true for "bool" and "void", since both are keys in the primitive map.
     */
    public static boolean isTypeNamePrimitive(String typeName) {
        return sPrimtiveTypesMap.containsKey(typeName);
    }

    /**
     * Attaches a uid through the handler; 0 is rejected and a handler that already has a nonzero
     * uid cannot be given another.
     */
    public static void setUidToDataObject(DataObjectInvocationHandler dataObjectProxy, final int uid) {
        if (uid == 0) {
            throw new NavAppInternalException("UID cannot be zero - class[" + dataObjectProxy.getDataClass().getName() + "]");
        }

        if (dataObjectProxy.getUid() != 0) {
            throw new NavAppInternalException("DataObject (" + dataObjectProxy.getDataClass().getName() + ") already contains a UID (check possible error in impl class)");

        }
        // Writes through the handler setter under the same "uid" key that addUidToDataObject uses
        // on raw JSON.
        dataObjectProxy.setter("uid", Integer.valueOf(uid));
    }

    /**
     * Public and mutable, so it can be switched at runtime; it only adds detailed comparison logs,
     * which still also require Log.V.
     */
    public static boolean DEBUG_DATA_OBJECT_COMPARISON = false;

}

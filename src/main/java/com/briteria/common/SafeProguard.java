package com.briteria.common;

/**
 * Remember added this interface in class which not allowed to be obfuscated. 
 */
public interface SafeProguard {

}

/*
 * Marker type letting one JSON builder accept keys from both enums.
 */
package com.velrato.yammypremium.util.amplitude

interface AmplProp

/*
 * Two payment kinds, INNER and WEB.
 */
package com.velrato.yammypremium.fragments

enum class PAYTYPE {
    INNER,
    WEB
}

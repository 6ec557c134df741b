/*
 * Wraps the single address string that IPFinderService.getIP returns as its body.
 */
package com.example.testtask.ipAPI

data class IP(val ip: String)

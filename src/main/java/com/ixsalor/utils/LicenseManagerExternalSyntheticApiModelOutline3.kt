/*
 * Declares an empty abstract class with no members in this package.
 */
package com.ixsalor.utils

abstract class LicenseManagerExternalSyntheticApiModelOutline3 {
}

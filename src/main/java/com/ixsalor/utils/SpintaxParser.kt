package com.ixsalor.utils

import kotlin.random.Random

object SpintaxParser {
    
    /**
     * Парсит текст со спинтаксисом формата {вариант1|вариант2|вариант3}
     * и возвращает случайный вариант.
     * Поддерживает вложенный спинтакс.
     */
    fun spin(template: String): String {
        var result = template
        
        var iterations = 0
        // Bounds the loop to 100 replacements; any braces still left after that stay in the
        // returned text.
        val maxIterations = 100
        
        while (result.contains('{') && result.contains('}') && iterations < maxIterations) {
            iterations++
            
            var openIndex = result.indexOf('{')
            if (openIndex == -1) break
            
            // The search for '}' starts at the opening brace, so a stray '}' earlier in the text
            // stays in place.
            val closeIndex = result.indexOf('}', openIndex)
            if (closeIndex == -1) break
            // The innermost group before that brace goes first, so nested options resolve inside out.
            openIndex = result.lastIndexOf('{', closeIndex)
            
            val content = result.substring(openIndex + 1, closeIndex)
            val variants = splitOptions(content)
            
            val replacement = variants.random(Random.Default)
            
            result = result.substring(0, openIndex) + replacement + result.substring(closeIndex + 1)
        }
        
        return result.trim()
    }
    
    /**
     * Splits on '|' only at depth 0, so pipes inside nested braces stay within one option. For
     * example, "a|{b|c}" gives ["a", "{b|c}"].
     */
    fun splitOptions(inner: String): List<String> {
        val options = mutableListOf<String>()
        var depth = 0
        val currentOption = StringBuilder()
        
        for (char in inner) {
            when (char) {
                '{' -> {
                    depth++
                    currentOption.append(char)
                }
                '}' -> {
                    depth--
                    currentOption.append(char)
                }
                '|' -> {
                    if (depth == 0) {
                        options.add(currentOption.toString().trim())
                        currentOption.clear()
                    } else {
                        currentOption.append(char)
                    }
                }
                else -> currentOption.append(char)
            }
        }
        
        // A trailing '|' leaves the builder empty, so no empty last option is added. An empty
        // option before a '|' is still kept: "|a" gives ["", "a"].
        if (currentOption.isNotEmpty()) {
            options.add(currentOption.toString().trim())
        }
        
        // Never returns an empty list, so random() in spin cannot throw. "{}" yields [""].
        return if (options.isEmpty()) {
            listOf(inner.trim())
        } else {
            options
        }
    }
}

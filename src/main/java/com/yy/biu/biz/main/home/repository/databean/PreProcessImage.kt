package com.yy.biu.biz.main.home.repository.databean

/**
 * One prepared image: relativePath is its path inside the material folder, targetPath the file made.
 */
data class PreProcessImage(val relativePath: String, val targetPath: String)

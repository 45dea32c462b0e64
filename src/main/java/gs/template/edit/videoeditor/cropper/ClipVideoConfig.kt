/*
 * Holds settings for a clip operation: input paths, a list of Long clip values, a decoder flag and
 * an audio-removal flag, usually assembled through the nested fluent builder.
 */
package gs.template.edit.videoeditor.cropper

class ClipVideoConfig constructor(
        val inputList: List<String>,
        val clipList: List<Long>,
        val enableDecorder: Boolean,
        val removeAudio: Boolean
) {

    /**
     * Any setter left uncalled keeps its default: empty lists, enableDecorder true and removeAudio
     * false.
     */
    class ClipVideoBuilder constructor(
            private var inputList: List<String> = ArrayList(),
            private var clipList: List<Long> = ArrayList(),
            private var enableDecorder: Boolean = true,
            private var removeAudio: Boolean = false
    ) {

        fun inputList(inputList: List<String>): ClipVideoBuilder {
            this.inputList = inputList
            return this
        }

        fun clipList(clipList: List<Long>): ClipVideoBuilder {
            this.clipList = clipList
            return this
        }

        fun enableDecorder(enableDecorder: Boolean): ClipVideoBuilder {
            this.enableDecorder = enableDecorder
            return this
        }

        fun removeAudio(removeAudio: Boolean): ClipVideoBuilder {
            this.removeAudio = removeAudio
            return this
        }

        /**
         * Each call makes a new config from the builder's current values, so further setter calls
         * affect only later builds.
         */
        fun build() = ClipVideoConfig(inputList, clipList, enableDecorder, removeAudio)
    }
}

package com.synolin.applecard.template;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.FileTemplateLoader;
import freemarker.cache.MultiTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Load FreeMarker template files from the classpath or the "templates"
 * directory.
 *
 */

public class TemplateConfiguration {
	private static final Logger LOGGER = LoggerFactory.getLogger(TemplateConfiguration.class);

	/**
	 * Built once when the class loads and shared by every getTemplate call, so loader and settings
	 * changes need a restart to take effect.
	 */
	private static final Configuration templateConfiguration = createConfiguration();

	public static Configuration createConfiguration() {
		// Create your Configuration instance, and specify if up to what FreeMarker
		// version (here 2.3.29) do you want to apply the fixes that are not 100%
		// backward-compatible. See the Configuration JavaDoc for details.
		Configuration cfg = new Configuration(Configuration.VERSION_2_3_29);

		// Specify the source where the template files come from: the classpath
		// and, if present, the "templates" directory.
		MultiTemplateLoader templateLoader = createTemplateLoader();
		cfg.setTemplateLoader(templateLoader);

		// From here we will set the settings recommended for new projects. These
		// aren't the defaults for backward compatibilty.

		// Set the preferred charset template files are stored in. UTF-8 is
		// a good choice in most applications:
		cfg.setDefaultEncoding("UTF-8");

		// Sets how errors will appear.
		// During web page *development* TemplateExceptionHandler.HTML_DEBUG_HANDLER
		// is better.
		cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);

		// Don't log exceptions inside FreeMarker that it will thrown at you anyway:
		cfg.setLogTemplateExceptions(false);

		// Wrap unchecked exceptions thrown during template processing into
		// TemplateException-s.
		cfg.setWrapUncheckedExceptions(true);

		// Do not fall back to higher scopes when reading a null loop variable:
		cfg.setFallbackOnNullLoopVariable(false);
		return cfg;
	}

	/**
	 * Create a template loader that tries (a) classpath first, then (b) the
	 * "templates" directory.
	 */
	private static MultiTemplateLoader createTemplateLoader() {
		List<TemplateLoader> list = new ArrayList<>();
		// MultiTemplateLoader tries loaders in list order, so a classpath template shadows a file
		// of the same name in "templates".
		list.add(new ClassTemplateLoader(TemplateConfiguration.class, "/"));
		// Relative path, resolved against the working directory; the folder is only picked up when
		// the program runs from a directory that contains it.
		File dir = new File("templates");
		if (dir.exists() && dir.isDirectory()) {
			try {
				list.add(new FileTemplateLoader(dir));
			} catch (IOException e) {
				// On failure the directory is skipped and only classpath templates remain;
				// configuration still completes.
				LOGGER.error(e.getMessage(), e);
			}
		}
		TemplateLoader[] array = new TemplateLoader[0];
		return new MultiTemplateLoader(list.toArray(array));
	}

	private static final Configuration getTemplateConfiguration() {
		return templateConfiguration;
	}

	public static Template getTemplate(String name) throws IOException {
		return getTemplateConfiguration().getTemplate(name);
	}

	/**
	 * With VERSION_2_3_29 the ".ftlh" extension selects HTML output format, so values inserted by
	 * the template are HTML-escaped.
	 */
	public static final String DEFAULT_TEMPLATE = "download.ftlh";

	public static Template getTemplate() throws IOException {
		return getTemplate(DEFAULT_TEMPLATE);
	}
}
